package com.heyzap.sdk.exchange;

import android.Manifest;

import com.heyzap.common.models.AdDisplay;
import com.heyzap.common.models.FetchRequest;
import com.heyzap.common.models.FetchResult;
import com.heyzap.internal.Constants.AdUnit;
import com.heyzap.internal.Constants.CreativeType;
import com.heyzap.mediation.MarketplaceMetadata;
import com.heyzap.mediation.MediationRequest;
import com.heyzap.mediation.adapter.AdapterBase;
import com.heyzap.mediation.adapter.ads.CachedAd;
import com.heyzap.mediation.banner.BannerRequest;
import com.heyzap.sdk.ads.HeyzapAds;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

/**
 * The exchange, "heyzap_exchange": it serves every ad unit itself, or answers a PMN network's ad.
 * publisherId comes from start; testMode, adViewMode and skipDelay from its part of the config.
 */
public abstract class ExchangeAdapter<T> extends AdapterBase {

    protected String publisherId;
    protected boolean testMode;
    protected int adViewMode;
    /**
     * Milliseconds before a non-rewarded ad may be skipped; negative keeps the default.
     */
    protected int skipDelay;

    protected abstract boolean canShow(CachedAd ad);

    /**
     * Fetches a banner into the cached banner ad's container for this request.
     */
    public abstract AdDisplay loadBanner(BannerRequest bannerRequest, MediationRequest mediationRequest, FetchRequest fetchRequest, MarketplaceMetadata marketplaceMetadata);

    @Override
    public final Boolean isSdkAvailable() {
        return true;
    }

    @Override
    public final String getNetworkName() {
        return "Exchange";
    }

    @Override
    public final String getSdkVersion() {
        return HeyzapAds.VERSION;
    }

    @Override
    public final String getAdapterName() {
        return "heyzap_exchange";
    }

    @Override
    public final EnumSet<AdUnit> getSupportedAdUnits() {
        return EnumSet.allOf(AdUnit.class);
    }

    @Override
    public final EnumSet<AdUnit> getConfiguredAdUnits() {
        return EnumSet.allOf(AdUnit.class);
    }

    @Override
    public final EnumSet<AdUnit> getAdUnitsFor(final CreativeType creativeType) {
        EnumSet<AdUnit> adUnits = EnumSet.noneOf(AdUnit.class);
        for (AdUnit adUnit : AdUnit.values()) {
            if (adUnit.creativeTypes().contains(creativeType)) {
                adUnits.add(adUnit);
            }
        }
        return adUnits;
    }

    @Override
    public final List<String> getRequiredPermissions() {
        return Arrays.asList(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET);
    }

    /**
     * Consent is read from the SDK with each exchange request.
     */
    @Override
    public final void setGdprConsent(final int level) {
    }

    @Override
    protected final void initialize() {
        publisherId = HeyzapAds.publisherId;
        testMode = Boolean.parseBoolean(configuration.getValue("test_mode"));
        String mode = configuration.getValue("ad_view_mode");
        adViewMode = mode != null ? Integer.parseInt(mode) : 0;
        String delay = configuration.getValue("skip_delay");
        skipDelay = delay != null ? Integer.parseInt(delay) : -1;
        logEvent("initialized");
        startFuture.set(FetchResult.SUCCESS);
    }

}
