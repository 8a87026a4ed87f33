/*
 * Holds one exchange banner's state across loads: the container, the unit controller that binds
 * into it, the current answer, and the listener that reports its events. load makes the events
 * listener the refresh listener and binds the controller to the container, so containerReference,
 * unitController and eventsListener must be set before load runs. show is not this ad's display
 * path and always returns a display that has already failed. ExpiredListener asks the adapter for
 * a refresh when an answer expires, and the refresh listener then renders the new answer.
 */
package com.heyzap.inneractive;

import android.view.ViewGroup;

import com.fyber.inneractive.sdk.c.i;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.heyzap.common.models.AdDisplay;
import com.heyzap.common.models.DisplayFailure;
import com.heyzap.common.models.FetchRequest;
import com.heyzap.internal.Constants;
import com.heyzap.internal.ContextReference;
import com.heyzap.mediation.DisplayOptions;
import com.heyzap.mediation.adapter.ads.CachedAd;
import com.heyzap.mediation.banner.BannerRequest;
import com.heyzap.mediation.display.GroupController;
import com.heyzap.sdk.ads.ExchangeAdResponseInneractive;
import com.heyzap.sdk.exchange.InneractiveExchangeAdapter;

import java.lang.ref.WeakReference;

/**
 * An exchange banner: the banner code sets its container and click handler, the adapter's
 * loadBanner the rest. After an impression it is displayed and the next load takes a fresh one.
 */
public final class InneractiveBannerAd implements CachedAd {

    /**
     * A shared flag object; impressions set displayed through it.
     */
    public final DisplayState displayState = new DisplayState();
    /**
     * Held weakly, so get returns null once the container has been collected, and load then passes
     * that null on.
     */
    public WeakReference<ViewGroup> containerReference;
    public boolean shown;
    public BannerRequest bannerRequest;
    public ExchangeAdResponseInneractive adResponse;
    public InneractiveAdViewUnitController unitController;
    public InneractiveBannerListener eventsListener;
    public AdDisplay adDisplay;
    public RefreshListener refreshListener;
    ClickHandler clickHandler;
    private final InneractiveExchangeAdapter adapter;

    public InneractiveBannerAd(final InneractiveExchangeAdapter adapter) {
        this.adapter = adapter;
    }

    public final void load() {
        // From this point on, refresh callbacks go to the current events listener.
        refreshListener = eventsListener;
        unitController.bindView(containerReference.get());
    }

    @Override
    public final void setClickHandler(final ClickHandler clickHandler) {
        this.clickHandler = clickHandler;
    }

    @Override
    public final AdDisplay show(final GroupController groupController, final DisplayOptions options, final FetchRequest request) {
        AdDisplay display = new AdDisplay();
        // The failure is set before the display is returned, so callers see it at once.
        display.displayFailure.set(new DisplayFailure("Shown through loadBanner", Constants.FetchFailureReason.UNKNOWN));
        return display;
    }

    public static final class DisplayState {
        public boolean displayed;
    }

    public interface RefreshListener {
        void onAdRefreshed(i adSpot);

        void onAdRefreshFailed(i adSpot, InneractiveErrorCode errorCode);
    }

    /** Asks for a fresh answer when the answer expires, unless the banner is hidden or destroyed. */
    public static final class ExpiredListener implements ExchangeAdResponseInneractive.OnExchangeAdExpiredListener {

        private final InneractiveBannerAd bannerAd;

        public ExpiredListener(final InneractiveBannerAd bannerAd, final ContextReference contextRef) {
            this.bannerAd = bannerAd;
        }

        @Override
        public final void onExchangeAdExpired(final ExchangeAdResponseInneractive response) {
            InneractiveBannerListener listener = bannerAd.eventsListener;
            // A hidden or destroyed banner lets the answer lapse without a refresh; eventsListener
            // must already be set, or this throws a NullPointerException.
            if (!listener.hidden && !listener.destroyed) {
                bannerAd.adapter.setRefreshListener(bannerAd.bannerRequest, bannerAd);
            }
        }

    }

}
