package com.heyzap.internal;

import android.util.Log;

/**
 * Messages meant for the app's developer, written whatever the debug setting.
 */
public final class DevLogger {

    private DevLogger() {
    }

    public static void warn(final String message) {
        Log.w("AdsSdk", message);
    }

}
