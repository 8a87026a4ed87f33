/*
 * Static entry points for interstitials: each call passes the INTERSTITIAL ad unit and the tag,
 * defaulted through HeyzapAds.orDefault, to the shared mediator or to HeyzapAds.display.
 */
package com.heyzap.sdk.ads;

import android.app.Activity;

import com.heyzap.internal.Constants.AdUnit;

/**
 * Interstitials. A fetch asks the mediation for the tag's ad; its listener hears the outcome.
 */
public final class InterstitialAd {

    /**
     * Private so the class is used only through its static methods.
     */
    private InterstitialAd() {
    }

    public static void setOnStatusListener(final HeyzapAds.OnStatusListener listener) {
        HeyzapAds.mediator.statusListeners.put(AdUnit.INTERSTITIAL, listener);
    }

    public static void fetch(final String tag) {
        HeyzapAds.mediator.fetch(AdUnit.INTERSTITIAL, HeyzapAds.orDefault(tag));
    }

    public static boolean isAvailable(final String tag) {
        return HeyzapAds.mediator.isAvailable(AdUnit.INTERSTITIAL, HeyzapAds.orDefault(tag));
    }

    public static void display(final Activity activity, final String tag) {
        // Interstitials pass null as custom info, a value only the incentivized display supplies.
        HeyzapAds.display(AdUnit.INTERSTITIAL, activity, HeyzapAds.orDefault(tag), null);
    }

}
