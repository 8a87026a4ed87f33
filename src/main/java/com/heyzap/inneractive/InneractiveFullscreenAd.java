/*
 * Shows an exchange answer fullscreen and turns its unit controller's events into the AdDisplay of
 * that show. show creates a fresh display and registers this ad as the events listener, and every
 * callback writes to that display, so show must run before any event arrives. Impression, click,
 * completion, dismissal and failure map in turn to the display event, the click handler, the
 * incentive, close plus finish, and the display failure.
 */
package com.heyzap.inneractive;

import com.fyber.inneractive.sdk.c.f;
import com.fyber.inneractive.sdk.config.enums.UnitDisplayType;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.heyzap.common.models.AdDisplay;
import com.heyzap.common.models.DisplayFailure;
import com.heyzap.common.models.DisplayResult;
import com.heyzap.common.models.FetchRequest;
import com.heyzap.internal.Constants;
import com.heyzap.internal.ContextReference;
import com.heyzap.mediation.DisplayOptions;
import com.heyzap.mediation.adapter.ads.CachedAd;
import com.heyzap.mediation.display.GroupController;
import com.heyzap.sdk.ads.ExchangeAdResponseInneractive;
import com.heyzap.sdk.exchange.InneractiveExchangeAdapter;

/**
 * An exchange ad shown fullscreen on the current activity; a rewarded ad's incentive is whether
 * it played to its end. It is its unit controller's events listener.
 */
public final class InneractiveFullscreenAd implements CachedAd, InneractiveUnitController.EventsListener {

    public final InneractiveFullscreenUnitController unitController;
    private final ContextReference contextRef;
    private final boolean rewarded;
    private ClickHandler clickHandler;
    private AdDisplay display;

    public InneractiveFullscreenAd(final ContextReference contextRef, final ExchangeAdResponseInneractive response,
            final InneractiveExchangeAdapter adapter, final InneractiveFullscreenUnitController unitController) {
        this.contextRef = contextRef;
        this.unitController = unitController;
        // Whether the ad is rewarded is fixed at construction from the answer's unit
        // configuration; only rewarded ads report incentives.
        this.rewarded = ((f) response.getContent()).getUnitConfig().f().h() == UnitDisplayType.REWARDED;
    }

    @Override
    public final void setClickHandler(final ClickHandler clickHandler) {
        this.clickHandler = clickHandler;
    }

    @Override
    public final AdDisplay show(final GroupController groupController, final DisplayOptions options, final FetchRequest request) {
        display = new AdDisplay();
        // The listener is registered before showing, so events raised during show already reach
        // this display.
        unitController.setEventsListener(this);
        unitController.show(contextRef.activity);
        return display;
    }

    @Override
    public final void onAdImpression(final InneractiveUnitController controller) {
        display.displayEvent.set(DisplayResult.SUCCESS);
    }

    @Override
    public final void onAdClicked(final InneractiveUnitController controller) {
        clickHandler.onClick();
    }

    @Override
    public final void onAdCompleted(final InneractiveUnitController controller) {
        if (rewarded) {
            display.incentiveEvent.set(true);
        }
    }

    @Override
    public final void onAdDismissed(final InneractiveUnitController controller) {
        // For a rewarded ad, completion has already set the incentive to true, so this false set
        // returns false and changes nothing; a dismissed ad that never completed ends with false,
        // and a finished one with true.
        if (rewarded) {
            display.incentiveEvent.set(false);
        }
        // Close and finish both come from dismissal; there is no separate finish signal.
        display.closeEvent.set(true);
        display.finishEvent.set(true);
    }

    @Override
    public final void onAdFailed(final InneractiveUnitController controller, final InneractiveErrorCode errorCode) {
        display.displayFailure.set(new DisplayFailure("Exchange ad failed: " + errorCode, Constants.FetchFailureReason.UNKNOWN));
    }

}
