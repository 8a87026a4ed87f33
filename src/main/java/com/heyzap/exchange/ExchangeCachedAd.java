package com.heyzap.exchange;

import com.heyzap.mediation.adapter.ads.CachedAd;
import com.heyzap.sdk.ads.ExchangeAdResponseProgrammatic;

/**
 * An exchange ad that holds a programmatic answer for a PMN network to serve.
 */
public abstract class ExchangeCachedAd implements CachedAd {

    public final ExchangeAdResponseProgrammatic response;

    protected ExchangeCachedAd(final ExchangeAdResponseProgrammatic response) {
        this.response = response;
    }

}
