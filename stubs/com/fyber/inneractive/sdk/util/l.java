// Stand-in for the exchange SDK (not the real one): view helpers.
package com.fyber.inneractive.sdk.util;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public final class l {

    /** Empties the container, if there still is one, on the main thread. */
    public static void a(final WeakReference<ViewGroup> container) {
        final ViewGroup group = container != null ? container.get() : null;
        if (group != null) {
            new Handler(Looper.getMainLooper()).post(group::removeAllViews);
        }
    }
}
