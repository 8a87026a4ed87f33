package com.heyzap.sdk.ads;

import android.app.Activity;

import com.heyzap.internal.Constants.AdUnit;

/**
 * Incentivized ads, whose viewer earns a reward by watching to the end. A fetch asks the mediation for the tag's ad; its listener hears the outcome.
 */
public final class IncentivizedAd {

    private IncentivizedAd() {
    }

    public static void setOnStatusListener(final HeyzapAds.OnStatusListener listener) {
        HeyzapAds.mediator.statusListeners.put(AdUnit.INCENTIVIZED, listener);
    }

    public static void fetch(final String tag) {
        HeyzapAds.mediator.fetch(AdUnit.INCENTIVIZED, HeyzapAds.orDefault(tag));
    }

    public static boolean isAvailable(final String tag) {
        return HeyzapAds.mediator.isAvailable(AdUnit.INCENTIVIZED, HeyzapAds.orDefault(tag));
    }

    public static void display(final Activity activity, final String tag) {
        display(activity, tag, null);
    }

    /**
     * customInfo reaches the SDK's server with the incentive result.
     */
    public static void display(final String customInfo, final Activity activity) {
        display(activity, null, customInfo);
    }

    public static void display(final Activity activity, final String tag, final String customInfo) {
        HeyzapAds.display(AdUnit.INCENTIVIZED, activity, HeyzapAds.orDefault(tag), customInfo);
    }

    public static void setOnIncentiveResultListener(final HeyzapAds.OnIncentiveResultListener listener) {
        HeyzapAds.mediator.incentiveListener = listener;
    }

}
