// Stand-in for the Chartboost SDK (not the real one): interstitials cached and shown by location.
package com.chartboost.sdk;

import java.util.HashSet;
import java.util.Set;

/** Keeps at most one cached interstitial per location; showing it uses it up. */
public final class Chartboost {

    private static final Set<String> cached = new HashSet<>();

    private Chartboost() {
    }

    public static void cacheInterstitial(final String location) {
        cached.add(location);
    }

    public static boolean hasInterstitial(final String location) {
        return cached.contains(location);
    }

    /** Shows the interstitial cached for location, if there is one. */
    public static void showInterstitial(final String location) {
        if (cached.remove(location)) {
            System.out.println("Chartboost: showing interstitial at " + location);
        }
    }
}
