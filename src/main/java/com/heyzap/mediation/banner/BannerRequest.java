package com.heyzap.mediation.banner;

import com.heyzap.sdk.ads.HeyzapAds;

/**
 * A banner to load and the options it is shown with.
 */
public final class BannerRequest {

    public final HeyzapAds.BannerOptions bannerOptions;

    public BannerRequest(final HeyzapAds.BannerOptions bannerOptions) {
        this.bannerOptions = bannerOptions;
    }

}
