/*
 * Drives a fixed-rate java.util.Timer task that adds the tick length to an elapsed count and
 * reports each tick, and the timeout, to one handler. start and stop swap mTimer under the object
 * lock. tick checks that its own timer is still mTimer, so a task belonging to a cancelled or
 * replaced timer does nothing.
 */
package com.dortarel.jia;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Counts from 0 to the timeout on its own timer thread. A repeating timer counts again from 0
 * after each timeout without calling onStart. start() does nothing while the timer runs, and
 * stop() nothing while it does not. Handlers are called without holding this timer's lock.
 */
public class CountDownTimer {

    public interface CountDownTimerEventHandler {
        void onStart();
        void onStop();
        void onTick(int timeout, int elapsed);
        void onTimeout();
    }

    private CountDownTimerEventHandler mHandler;
    private final int mTimeout;
    private final int mTick;
    private final boolean mRepeat;
    private Timer mTimer;
    private int mElapsed;

    /**
     * One tick spans the whole timeout and nothing repeats, so the handler gets one
     * onTick(timeout, timeout) and then onTimeout.
     */
    public CountDownTimer(int timeoutMs) {
        this(timeoutMs, timeoutMs, false);
    }

    public CountDownTimer(int timeoutMs, int tickMs, boolean repeat) {
        mTimeout = timeoutMs;
        mTick = tickMs;
        mRepeat = repeat;
    }

    public void setEventHandler(CountDownTimerEventHandler handler) {
        mHandler = handler;
    }

    public void start() {
        synchronized (this) {
            if (mTimer != null) {
                return;
            }
            // The daemon timer thread does not keep the JVM alive. The first tick comes one tickMs
            // after start. tickMs must be above zero, since scheduleAtFixedRate rejects a period
            // of zero or less.
            final Timer timer = new Timer(true);
            mTimer = timer;
            mElapsed = 0;
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    tick(timer);
                }
            }, mTick, mTick);
        }
        if (mHandler != null) {
            mHandler.onStart();
        }
    }

    public void stop() {
        synchronized (this) {
            if (mTimer == null) {
                return;
            }
            mTimer.cancel();
            mTimer = null;
        }
        if (mHandler != null) {
            mHandler.onStop();
        }
    }

    private void tick(Timer timer) {
        int elapsed;
        boolean timeout;
        synchronized (this) {
            if (mTimer != timer) {
                return;
            }
            mElapsed += mTick;
            elapsed = mElapsed;
            // Elapsed can pass the timeout: with a timeout of 5000 and a tick of 2000, the ticks
            // report 2000, 4000 and 6000, and the third one times out.
            timeout = mElapsed >= mTimeout;
            if (timeout && mRepeat) {
                mElapsed = 0;
            } else if (timeout) {
                // Ending on timeout clears mTimer, so start() works again, but onStop is not
                // called.
                mTimer.cancel();
                mTimer = null;
            }
        }
        if (mHandler != null) {
            mHandler.onTick(mTimeout, elapsed);
            if (timeout) {
                mHandler.onTimeout();
            }
        }
    }
}
