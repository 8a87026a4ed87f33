package com.heyzap.sdk.ads;

import android.app.Activity;

import com.heyzap.internal.Constants.AdUnit;

/**
 * Video ads. A fetch asks the mediation for the tag's ad; its listener hears the outcome.
 */
public final class VideoAd {

    private VideoAd() {
    }

    public static void setOnStatusListener(final HeyzapAds.OnStatusListener listener) {
        HeyzapAds.mediator.statusListeners.put(AdUnit.VIDEO, listener);
    }

    public static void fetch(final String tag) {
        HeyzapAds.mediator.fetch(AdUnit.VIDEO, HeyzapAds.orDefault(tag));
    }

    public static boolean isAvailable(final String tag) {
        return HeyzapAds.mediator.isAvailable(AdUnit.VIDEO, HeyzapAds.orDefault(tag));
    }

    public static void display(final Activity activity, final String tag) {
        HeyzapAds.display(AdUnit.VIDEO, activity, HeyzapAds.orDefault(tag), null);
    }

}
