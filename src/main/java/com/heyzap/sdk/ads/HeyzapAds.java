package com.heyzap.sdk.ads;

/**
 * The SDK's entry point.
 */
public final class HeyzapAds {

    public static final String VERSION = "9.0.0";

    public static volatile String framework = "android";
    public static volatile String publisherId;
    private static volatile boolean thirdPartyVerboseLogging = false;

    private HeyzapAds() {
    }

    public static void setThirdPartyVerboseLogging(final boolean enabled) {
        thirdPartyVerboseLogging = enabled;
    }

    public static boolean isThirdPartyVerboseLogging() {
        return thirdPartyVerboseLogging;
    }

    public interface NetworkCallbackListener {
        void onNetworkCallback(String network, String callback);
    }

    public interface OnStatusListener {
        void onShow(String tag);

        void onClick(String tag);

        void onHide(String tag);

        void onFailedToShow(String tag);

        void onAvailable(String tag);

        void onFailedToFetch(String tag);

        void onAudioStarted();

        void onAudioFinished();
    }

    public interface OnIncentiveResultListener {
        void onComplete(String tag);

        void onIncomplete(String tag);
    }

    /**
     * How a banner is shown.
     */
    public static final class BannerOptions {
    }

}
