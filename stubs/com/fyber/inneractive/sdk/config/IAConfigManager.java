// Stand-in for the exchange SDK (not the real one): the SDK's config, loaded on the main thread's next turn.
package com.fyber.inneractive.sdk.config;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class IAConfigManager {

    private static final List<Listener> listeners = new ArrayList<>();
    private static volatile boolean ready;

    /** Whether the config has loaded. */
    public static boolean n() {
        return ready;
    }

    /** Loads the config, then tells the listeners added so far, once. */
    public static void f() {
        new Handler(Looper.getMainLooper()).post(() -> {
            List<Listener> waiting;
            synchronized (listeners) {
                ready = true;
                waiting = new ArrayList<>(listeners);
                listeners.clear();
            }
            for (Listener listener : waiting) {
                listener.onConfigReady();
            }
        });
    }

    public static void addListener(final Listener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public interface Listener {
        void onConfigReady();
    }
}
