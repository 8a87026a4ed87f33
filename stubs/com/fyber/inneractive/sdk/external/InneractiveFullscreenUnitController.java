// Stand-in for the exchange SDK (not the real one): covers the activity with the ad, which plays PLAY_MILLIS, completes and closes.
package com.fyber.inneractive.sdk.external;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public final class InneractiveFullscreenUnitController extends InneractiveUnitController {

    public static final long PLAY_MILLIS = 1000;

    public void show(final Activity activity) {
        present(activity, view -> {
            activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                ((ViewGroup) view.getParent()).removeView(view);
                eventsListener.onAdCompleted(this);
                eventsListener.onAdDismissed(this);
            }, PLAY_MILLIS);
        });
    }
}
