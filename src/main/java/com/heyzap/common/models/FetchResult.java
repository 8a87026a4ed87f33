/*
 * success decides which field counts: a successful result has no error and may carry a null ad,
 * and a failed one has no ad.
 */
package com.heyzap.common.models;

import com.heyzap.mediation.adapter.ads.CachedAd;

/**
 * A fetch's outcome: the ad on success, the failure otherwise.
 */
public final class FetchResult {

    /**
     * SUCCESS reports success with no ad; the cast selects the CachedAd constructor over the
     * FetchFailure one, which a bare null would leave ambiguous.
     */
    public static final FetchResult SUCCESS = new FetchResult((CachedAd) null);

    public final boolean success;
    public final FetchFailure error;
    public final CachedAd ad;

    public FetchResult(final CachedAd ad) {
        this.success = true;
        this.error = null;
        this.ad = ad;
    }

    public FetchResult(final FetchFailure error) {
        this.success = false;
        this.error = error;
        this.ad = null;
    }

    @Override
    public final String toString() {
        return success ? "FetchResult{success, " + ad + '}' : "FetchResult{" + error + '}';
    }

}
