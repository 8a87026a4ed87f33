/*
 * Connects the unit controller's events to one banner and its display. An impression marks the
 * banner shown and displayed and sets the display event, a click goes to the banner's click
 * handler, and a failure sets the display failure. As the banner's refresh listener, it installs
 * an ExpiredListener on the refreshed answer and then reloads, which binds the view again. Each
 * refreshed answer is thus refreshed in turn when it expires, for as long as the banner is neither
 * hidden nor destroyed.
 */
package com.heyzap.inneractive;

import android.view.ViewGroup;

import com.fyber.inneractive.sdk.c.i;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.heyzap.common.models.AdDisplay;
import com.heyzap.common.models.DisplayFailure;
import com.heyzap.common.models.DisplayResult;
import com.heyzap.internal.Constants;
import com.heyzap.internal.ContextReference;
import com.heyzap.internal.Logger;
import com.heyzap.mediation.MediationRequest;
import com.heyzap.mediation.banner.BannerRequest;
import com.heyzap.sdk.ads.ExchangeAdResponseInneractive;

/**
 * Tells a banner's display and click handler of its events; the banner code sets hidden and
 * destroyed. A refreshed answer is rendered and watched for its expiry in turn.
 */
public final class InneractiveBannerListener implements InneractiveUnitController.EventsListener, InneractiveBannerAd.RefreshListener {

    /**
     * Volatile because the banner code sets these flags while ExpiredListener reads them when an
     * answer expires.
     */
    public volatile boolean destroyed;
    public volatile boolean hidden;
    private final ContextReference contextRef;
    private final InneractiveBannerAd bannerAd;
    private final AdDisplay adDisplay;

    public InneractiveBannerListener(final ContextReference contextRef, final ViewGroup container, final InneractiveBannerAd bannerAd,
            final AdDisplay adDisplay, final ExchangeAdResponseInneractive response,
            final BannerRequest bannerRequest, final MediationRequest mediationRequest) {
        this.contextRef = contextRef;
        this.bannerAd = bannerAd;
        this.adDisplay = adDisplay;
    }

    @Override
    public final void onAdImpression(final InneractiveUnitController controller) {
        bannerAd.shown = true;
        bannerAd.displayState.displayed = true;
        // Repeated impressions keep the first result, since the display event is set only once.
        adDisplay.displayEvent.set(DisplayResult.SUCCESS);
    }

    @Override
    public final void onAdClicked(final InneractiveUnitController controller) {
        // The banner's click handler must be set before a click arrives.
        bannerAd.clickHandler.onClick();
    }

    @Override
    public final void onAdFailed(final InneractiveUnitController controller, final InneractiveErrorCode errorCode) {
        // Only the first failure is kept, and it does not stop a later impression from setting the
        // display event.
        adDisplay.displayFailure.set(new DisplayFailure("Exchange banner failed: " + errorCode, Constants.FetchFailureReason.UNKNOWN));
    }

    @Override
    public final void onAdRefreshed(final i adSpot) {
        bannerAd.adResponse.setOnExchangeAdExpiredListener(new InneractiveBannerAd.ExpiredListener(bannerAd, contextRef));
        bannerAd.load();
    }

    /** The banner keeps its expired answer. */
    @Override
    public final void onAdRefreshFailed(final i adSpot, final InneractiveErrorCode errorCode) {
        Logger.debug("Exchange banner not refreshed: " + errorCode);
    }

}
