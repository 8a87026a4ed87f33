package com.heyzap.inneractive;

import com.fyber.inneractive.sdk.c.f;
import com.fyber.inneractive.sdk.c.i;
import com.fyber.inneractive.sdk.config.enums.Skip;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;

/**
 * The spot a unit controller shows: the exchange answer's content, replaced when a banner is
 * refreshed, and for a non-rewarded fullscreen ad how soon it may be skipped.
 */
public final class InneractiveExchangeAdSpot implements i {

    public f adContent;
    public Skip skip;

    public InneractiveExchangeAdSpot(final InneractiveUnitController controller, final f adContent) {
        this.adContent = adContent;
    }

    @Override
    public final f getAdContent() {
        return adContent;
    }

}
