package com.heyzap.sdk.ads;

import com.fyber.inneractive.sdk.c.f;

/**
 * An exchange answer the exchange serves itself: a unit controller shows its content.
 */
public final class ExchangeAdResponseInneractiveUnitController extends ExchangeAdResponseInneractive {

    private final f content;

    public ExchangeAdResponseInneractiveUnitController(final f content) {
        this.content = content;
    }

    @Override
    public final f getContent() {
        return content;
    }

}
