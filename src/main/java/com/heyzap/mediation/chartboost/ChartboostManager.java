package com.heyzap.mediation.chartboost;

import com.chartboost.sdk.Chartboost;

/**
 * Fetches and shows Chartboost interstitials by location. fetcher stays null until the first
 * fetch creates it.
 */
public final class ChartboostManager {

    private static final ChartboostManager INSTANCE = new ChartboostManager();

    public LocationFetcher fetcher;

    private ChartboostManager() {
    }

    public static ChartboostManager getInstance() {
        return INSTANCE;
    }

    /** Caches an interstitial for location, creating the fetcher on first use. */
    public final void fetch(final String location) {
        if (fetcher == null) {
            fetcher = new LocationFetcher();
        }
        Chartboost.cacheInterstitial(location);
    }

    /** Answers for and shows the interstitials the SDK has cached by location. */
    public static final class LocationFetcher {

        public final boolean isAvailable(final String location) {
            return Chartboost.hasInterstitial(location);
        }

        /** Shows the cached interstitial, which uses it up; does nothing without one. */
        public final void show(final String location) {
            Chartboost.showInterstitial(location);
        }
    }
}
