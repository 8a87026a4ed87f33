// Stand-in for the Unity engine's player class (not the real one): the host's activity, and messages to the game printed one a line.
package com.unity3d.player;

import android.app.Activity;

public final class UnityPlayer {

    /**
     * Set by the host before it calls the bridge.
     */
    public static Activity currentActivity;

    private UnityPlayer() {
    }

    public static void UnitySendMessage(final String gameObject, final String method, final String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + ": " + message);
    }

}
