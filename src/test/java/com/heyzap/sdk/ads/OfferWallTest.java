/*
 * Tests the offer wall's status callbacks and virtual currency updates. A proxy status listener
 * and a currency callback both append to one log, and each test compares that log with the
 * expected sequence. This covers a started SDK with a publisher id and an unstarted one without.
 */
package com.heyzap.sdk.ads;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {

    /**
     * JUnit builds a new instance per test method, so each test starts with an empty log.
     */
    private final List<String> log = new ArrayList<>();
    private final OfferWall.VirtualCurrencyCallback callback = new OfferWall.VirtualCurrencyCallback() {
        public void onSuccess(OfferWall.VirtualCurrencyResponse r) {
            log.add("delta " + r.getDeltaOfCoins());
        }

        public void onError(OfferWall.VirtualCurrencyErrorResponse e) {
            log.add(e.getErrorCode() + " - " + e.getErrorMessage());
        }
    };

    /**
     * Idling the main looper runs the callback posted for the request, so the result is in the log
     * once this returns.
     */
    private void currency() {
        OfferWall.requestVirtualCurrencyUpdate(callback, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shownWallCreditsCoinsReportedOnce() {
        HeyzapAds.publisherId = "pub-wall";
        // The dynamic proxy logs every listener method as its name plus first argument; a null tag
        // is reported as "default".
        OfferWall.setOnStatusListener((HeyzapAds.OnStatusListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HeyzapAds.OnStatusListener.class}, (p, m, a) -> log.add(m.getName() + " " + a[0])));
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        OfferWall.OfferWallOptions options = new OfferWall.OfferWallOptions();
        options.closeOnRedirect = true;
        // Displaying before any fetch gives onFailedToShow; after the fetch the second display
        // gives onShow and then onHide.
        OfferWall.display(activity, null, options);
        OfferWall.fetch(null);
        OfferWall.display(activity, null, options);
        // The first update credits 50 coins and the second reports a delta of 0, so earned coins
        // are reported only once.
        currency();
        currency();
        assertEquals(Arrays.asList("onFailedToShow default", "onAvailable default", "onShow default",
                "onHide default", "delta 50", "delta 0"), log);
    }

    @Test
    public void beforeStartNothingThrowsAndCurrencyIsRefused() {
        // With no publisher id and a null listener, fetch and display must not throw, and the
        // currency request fails with 401.
        HeyzapAds.publisherId = null;
        OfferWall.setOnStatusListener(null);
        OfferWall.fetch(null);
        OfferWall.display(Robolectric.buildActivity(Activity.class).get(), null, new OfferWall.OfferWallOptions());
        currency();
        assertEquals(Arrays.asList("401 - no publisher id"), log);
    }
}
