/*
 * Writes the SDK's log under one tag. A volatile flag gates debug and format; it starts off and is
 * changed only by setDebugLogging.
 */
package com.heyzap.internal;

import android.util.Log;

import java.util.Locale;

/**
 * The SDK's log. Debug lines are written only while debug logging is on; warnings and errors
 * always.
 */
public final class Logger {

    private static final String TAG = "AdsSdk";
    /**
     * Volatile, so a change made on one thread is seen by logging calls on other threads.
     */
    private static volatile boolean debugLogging = false;

    private Logger() {
    }

    public static void setDebugLogging(final boolean enabled) {
        debugLogging = enabled;
    }

    public static void debug(final String message) {
        if (debugLogging) {
            Log.d(TAG, message);
        }
    }

    public static void format(final String format, final Object... args) {
        // Checked before formatting, so with debug off the string is never built. Locale.ENGLISH
        // keeps numbers the same whatever the device locale.
        if (debugLogging) {
            Log.d(TAG, String.format(Locale.ENGLISH, format, args));
        }
    }

    public static void warn(final String message) {
        Log.w(TAG, message);
    }

    public static void error(final String message, final Throwable error) {
        Log.e(TAG, message, error);
    }

}
