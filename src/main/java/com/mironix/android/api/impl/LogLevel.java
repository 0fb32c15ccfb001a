/*
 * A threshold shared by the whole process that LogUtil checks before writing; it starts at DEBUG.
 */
package com.mironix.android.api.impl;

import android.util.Log;

/**
 * The lowest android.util.Log priority the SDK writes (e.g. 3 = DEBUG, 4 = INFO).
 */
public class LogLevel {

    /**
     * Lower values log more; for example, 6 (ERROR) lets only logE through.
     */
    private static int level = Log.DEBUG;

    private LogLevel() {
    }

    public static void setLevel(int pLevel) {
        level = pLevel;
    }

    public static int getLevel() {
        return level;
    }
}
