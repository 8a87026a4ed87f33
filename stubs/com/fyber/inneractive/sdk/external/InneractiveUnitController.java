// Stand-in for the exchange SDK (not the real one): shows its ad spot's content as a view and tells its events listener.
package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fyber.inneractive.sdk.c.i;

import java.util.function.Consumer;

public abstract class InneractiveUnitController {

    private volatile i adSpot;
    volatile EventsListener eventsListener;

    public void setAdSpot(final i adSpot) {
        this.adSpot = adSpot;
    }

    public i getAdSpot() {
        return adSpot;
    }

    public void setEventsListener(final EventsListener eventsListener) {
        this.eventsListener = eventsListener;
    }

    /**
     * On the main thread: places a view of the ad, whose taps are clicks, and reports the
     * impression. Without a context or with a spot not bound to the manager, the show fails.
     */
    final void present(final Context context, final Consumer<View> place) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (context == null || !InneractiveAdSpotManager.get().isBound(adSpot)) {
                eventsListener.onAdFailed(this, InneractiveErrorCode.SDK_INTERNAL_ERROR);
                return;
            }
            TextView view = new TextView(context);
            view.setText("Ad " + adSpot.getAdContent().id);
            view.setOnClickListener(v -> eventsListener.onAdClicked(this));
            place.accept(view);
            eventsListener.onAdImpression(this);
        });
    }

    public interface EventsListener {
        void onAdImpression(InneractiveUnitController controller);

        void onAdClicked(InneractiveUnitController controller);

        /** A fullscreen ad played to its end. */
        default void onAdCompleted(InneractiveUnitController controller) {
        }

        /** A fullscreen ad closed. */
        default void onAdDismissed(InneractiveUnitController controller) {
        }

        void onAdFailed(InneractiveUnitController controller, InneractiveErrorCode errorCode);
    }
}
