package com.heyzap.internal;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The Activity the SDK currently works with. Listeners run on their executors each time the SDK
 * is handed a different Activity.
 */
public final class ContextReference {

    public volatile Activity activity;
    private final List<Runnable> listeners = new ArrayList<>();

    public final void addActivityListener(final Runnable listener, final Executor executor) {
        synchronized (listeners) {
            listeners.add(new Runnable() {
                @Override
                public void run() {
                    executor.execute(listener);
                }
            });
        }
    }

    public final void setActivity(final Activity activity) {
        if (activity == null || activity == this.activity) {
            return;
        }
        this.activity = activity;
        List<Runnable> toRun;
        synchronized (listeners) {
            toRun = new ArrayList<>(listeners);
        }
        for (Runnable listener : toRun) {
            listener.run();
        }
    }

}
