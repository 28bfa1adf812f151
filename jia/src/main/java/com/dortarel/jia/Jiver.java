package com.dortarel.jia;

public class Jiver {

    public static boolean DEBUG = false;

    /**
     * Null until the server sends one.
     */
    private static UserBlockList sUserBlockList;

    public static boolean isUserBlocked(long userId, long timestamp) {
        return sUserBlockList != null && sUserBlockList.isBlocked(userId, timestamp);
    }
}
