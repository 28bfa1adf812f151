/*
 * Wraps a websocket connection that splits incoming text into newline-terminated messages and
 * keeps the link alive with a pinger and a watchdog. Once the socket opens, the pinger starts.
 * Each time the pinger times out after fifteen seconds without received data, it sends a ping and
 * arms the watchdog, and any incoming frame disarms it. A watchdog timeout, a socket error or an
 * unrequested close reports onError, while a close that follows disconnect reports onClose. Each
 * of these paths clears the handler and drops the socket, and the socket is only created in the
 * constructor, so an instance serves a single connection.
 */
package com.dortarel.jia;

import com.dortarel.jia.shadow.org.java_websocket.client.WebSocketClient;
import com.dortarel.jia.shadow.org.java_websocket.handshake.ServerHandshake;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

class WSClient {

    public interface WSClientEventHandler {
        void onOpen();
        void onMessage(String recv);
        void onClose();
        void onError();
    }

    private WSClientEventHandler mHandler;
    private WebSocketClient mWebsocket;
    /**
     * Holds received text that has no closing newline yet, so a message split across frames is
     * joined before it is delivered.
     */
    private StringBuffer mRecvBuffer = new StringBuffer();
    /**
     * Time of the last received frame in milliseconds. It starts at zero, so the first pinger
     * timeout after open sends a ping unless data has already arrived.
     */
    private long mLastActiveMillis;
    /**
     * Set only by disconnect, and decides whether a later close is reported as onClose or as
     * onError.
     */
    private boolean mExplicitDisconnect;

    private CountDownTimer mWatchdog = new CountDownTimer(1000 * 5);
    private CountDownTimer mPinger;

    public void setEventHandler(WSClientEventHandler handler) {
        mHandler = handler;
    }

    public WSClient(String host) {
        mWatchdog.setEventHandler(new CountDownTimer.CountDownTimerEventHandler() {
            @Override
            public void onStart() {
                if (Jiver.DEBUG) {
                    System.out.println("Watchdog start.");
                }
            }

            @Override
            public void onStop() {
                if (Jiver.DEBUG) {
                    System.out.println("Watchdog stop.");
                }
            }

            @Override
            public void onTick(int timeout, int elapsed) {
            }

            @Override
            public void onTimeout() {
                if (Jiver.DEBUG) {
                    System.out.println("Watchdog timeout.");
                }
                if (mHandler != null) {
                    mHandler.onError();
                }
                // Clearing the handler before quit means any close callback that follows reports
                // nothing more.
                mHandler = null;
                quit();
            }
        });
        mPinger = new CountDownTimer(1000, 100, true);
        mPinger.setEventHandler(new CountDownTimer.CountDownTimerEventHandler() {
            @Override
            public void onStart() {
                if (Jiver.DEBUG) {
                    System.out.println("Pinger start.");
                }
                // Starting or stopping the pinger also cancels a pending watchdog.
                mWatchdog.stop();
            }

            @Override
            public void onStop() {
                if (Jiver.DEBUG) {
                    System.out.println("Pinger stop.");
                }
                mWatchdog.stop();
            }

            @Override
            public void onTick(int timeout, int elapsed) {
            }

            @Override
            public void onTimeout() {
                // Example: with the last frame at 10000 ms, a check at 24999 ms sees a gap of
                // 14999 and does nothing. At 25000 ms the gap reaches 15000, so a ping goes out
                // and the watchdog is armed until data arrives.
                if (System.currentTimeMillis() - mLastActiveMillis >= 1000 * 15) {
                    send(Command.bPing());
                    mWatchdog.start();
                }
            }
        });

        try {
            mWebsocket = new WebSocketClient(new URI(host)) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    if (mHandler != null) {
                        mHandler.onOpen();
                    }
                    mPinger.start();
                }

                @Override
                public void onMessage(String recv) {
                    // Any frame counts as activity, so it resets the idle clock and stops the
                    // watchdog before the text is parsed.
                    active();
                    mRecvBuffer.append(recv);

                    int nl = -1;
                    // Example: a buffer holding "a\nb" delivers "a" and keeps "b" until a later
                    // frame brings its newline. A bare "\n" delivers an empty message.
                    while ((nl = mRecvBuffer.indexOf("\n")) >= 0) {
                        String message = mRecvBuffer.substring(0, nl);
                        mRecvBuffer.delete(0, nl + 1);
                        if (mHandler != null) {
                            mHandler.onMessage(message);
                        }
                    }
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    System.out.println(code + ":" + reason);
                    mPinger.stop();
                    if (mHandler != null) {
                        // The flag separates a requested close from an unexpected drop, which is
                        // reported as an error.
                        if (mExplicitDisconnect) {
                            mHandler.onClose();
                        } else {
                            mHandler.onError();
                        }
                    }
                    mHandler = null;
                    quit();
                }

                @Override
                public void onError(Exception e) {
                    mPinger.stop();
                    e.printStackTrace();
                    if (mHandler != null) {
                        mHandler.onError();
                    }
                    mHandler = null;
                    quit();
                }
            };

            // For wss hosts, a TLS socket from a default context is set on the client before
            // connect. Failures here are only printed, and the client then lacks that socket.
            if (host.startsWith("wss")) {
                SSLContext sslContext = null;
                try {
                    sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, null, null);
                    mWebsocket.setSocket(sslContext.getSocketFactory().createSocket());
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
            }
        } catch (URISyntaxException e) {
            // With a malformed URI, mWebsocket stays null, so connect and every send do nothing,
            // and send(Command) returns false.
            System.err.println("Error to connect Jiver.");
        }
    }

    private void active() {
        mLastActiveMillis = System.currentTimeMillis();
        mWatchdog.stop();
    }

    public void connect() {
        if (mWebsocket != null) {
            mWebsocket.connect();
        }
    }

    public void disconnect() {
        // The flag must be set before quit so that the resulting close is reported as onClose.
        mExplicitDisconnect =  true;
        quit();
    }

    /**
     * After the first call the socket reference is null, so later calls only stop the pinger.
     */
    private void quit() {
        mPinger.stop();
        if (mWebsocket != null) {
            mWebsocket.close();
            mWebsocket = null;
        }
    }

    public void send(byte[] bytes) {
        if (mWebsocket != null) {
            mWebsocket.send(bytes);
        }
    }

    /**
     * Returns false when there is no socket or when sending throws, and true otherwise.
     */
    public boolean send(Command command) {
        if (Jiver.DEBUG) {
            System.out.println(command.encode());
        }
        if (mWebsocket != null) {
            try {
                mWebsocket.send(command.encode());
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                System.err.println("" + e.getMessage());
                return false;
            }
        } else {
            return false;
        }
    }

    public void send(String string) {
        if (Jiver.DEBUG) {
            System.out.println(string);
        }
        if (mWebsocket != null) {
            mWebsocket.send(string);
        }
    }
}
