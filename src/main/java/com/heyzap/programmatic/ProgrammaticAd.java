/*
 * Wraps an exchange answer won for a PMN network so it can stand where a cached ad is expected.
 * Click handlers are ignored, and show never puts anything on screen.
 */
package com.heyzap.programmatic;

import com.heyzap.common.models.AdDisplay;
import com.heyzap.common.models.DisplayFailure;
import com.heyzap.common.models.FetchRequest;
import com.heyzap.exchange.ExchangeCachedAd;
import com.heyzap.internal.Constants;
import com.heyzap.mediation.DisplayOptions;
import com.heyzap.mediation.display.GroupController;
import com.heyzap.sdk.ads.ExchangeAdResponseProgrammatic;

/**
 * An exchange answer won for a PMN network, which shows the ad; it is not shown itself.
 */
public final class ProgrammaticAd extends ExchangeCachedAd {

    public ProgrammaticAd(final ExchangeAdResponseProgrammatic response) {
        super(response);
    }

    @Override
    public final void setClickHandler(final ClickHandler clickHandler) {
    }

    @Override
    public final AdDisplay show(final GroupController groupController, final DisplayOptions options, final FetchRequest request) {
        AdDisplay display = new AdDisplay();
        // Reports failure at once on displayFailure, with the network's pmnId in the message and
        // the reason UNKNOWN, so anyone listening on the display sees a failure and not a show.
        display.displayFailure.set(new DisplayFailure("Shown by " + response.getContent().pmnId, Constants.FetchFailureReason.UNKNOWN));
        return display;
    }

}
