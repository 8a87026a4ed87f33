// Stand-in for the Tapjoy SDK (not the real one): connects with an SDK key and keeps consent, Activity and video listener state.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;

import java.util.Hashtable;

public final class Tapjoy {
    private static String sdkKey;
    private static String userConsent;
    private static boolean debugEnabled;
    private static Activity activity;
    static TJVideoListener videoListener;
    private static TJPlacement lastPlacement;
    /** For tests: when set, a shown video fails before it completes. */
    public static boolean videoFails;

    private Tapjoy() {}

    public static String getVersion() {
        return "12.0.0";
    }

    public static void setUserConsent(final String consent) {
        userConsent = consent;
    }

    /** For tests: the consent last forwarded. */
    public static String getUserConsent() {
        return userConsent;
    }

    public static void setDebugEnabled(final boolean enabled) {
        debugEnabled = enabled;
    }

    public static void connect(final Context context, final String key, final Hashtable<String, Object> flags, final TJConnectListener listener) {
        if (key == null || key.isEmpty()) {
            listener.onConnectFailure();
            return;
        }
        sdkKey = key;
        listener.onConnectSuccess();
    }

    public static boolean isConnected() {
        return sdkKey != null;
    }

    public static TJPlacement getPlacement(final String name, final TJPlacementListener listener) {
        return lastPlacement = new TJPlacement(name, listener);
    }

    /** For tests: the placement last handed out. */
    public static TJPlacement getLastPlacement() {
        return lastPlacement;
    }

    public static void setActivity(final Activity current) {
        activity = current;
    }

    public static String getUserToken() {
        return isConnected() ? "token-" + sdkKey : null;
    }

    public static void setVideoListener(final TJVideoListener listener) {
        videoListener = listener;
    }
}
