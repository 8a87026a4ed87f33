/*
 * Checks that ChartboostManager's fetcher, created by the first fetch, reports a location
 * available only after fetching it and no longer after showing it.
 */
package com.heyzap.mediation.chartboost;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChartboostManagerTest {

    @Test
    public void fetchCachesLocationUntilShown() {
        ChartboostManager manager = ChartboostManager.getInstance();
        // As UnityHelper asks: no fetcher means not available.
        assertFalse(manager.fetcher != null && manager.fetcher.isAvailable("cb-level"));
        manager.fetch("cb-level");
        assertTrue(manager.fetcher.isAvailable("cb-level"));
        // Availability is per location: fetching cb-level does not make cb-other available.
        assertFalse(manager.fetcher.isAvailable("cb-other"));
        manager.fetcher.show("cb-level");
        assertFalse(manager.fetcher.isAvailable("cb-level"));
    }
}
