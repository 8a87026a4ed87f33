// Stand-in for the exchange SDK (not the real one): unit controllers show only the ad spots bound here.
package com.fyber.inneractive.sdk.external;

import com.fyber.inneractive.sdk.c.i;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class InneractiveAdSpotManager {

    private static final InneractiveAdSpotManager INSTANCE = new InneractiveAdSpotManager();
    private final Set<i> spots = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<i, Boolean>()));

    public static InneractiveAdSpotManager get() {
        return INSTANCE;
    }

    public void bindSpot(final i spot) {
        spots.add(spot);
    }

    boolean isBound(final i spot) {
        return spots.contains(spot);
    }
}
