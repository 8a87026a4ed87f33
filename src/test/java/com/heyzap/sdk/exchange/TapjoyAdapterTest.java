/*
 * Exercises TapjoyAdapter with an activity-backed context reference and configs written as lenient
 * JSON. Every fetch calls startNetwork first, so errors in the config or the context show up in
 * the fetch result. The tests cover the config checks, the auction data taken from programmatic
 * markup, cached-ad reuse, GDPR forwarding and incentive results, which the static
 * Tapjoy.videoFails flag can switch.
 */
package com.heyzap.sdk.exchange;

import static com.heyzap.internal.Constants.CreativeType.INCENTIVIZED;
import static com.heyzap.internal.Constants.CreativeType.STATIC;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import android.app.Activity;
import com.heyzap.common.models.FetchOptions;
import com.heyzap.common.models.FetchRequest;
import com.heyzap.common.models.FetchResult;
import com.heyzap.internal.Constants.AdUnit;
import com.heyzap.internal.Constants.AuctionType;
import com.heyzap.internal.Constants.CreativeType;
import com.heyzap.internal.ContextReference;
import com.heyzap.mediation.DisplayOptions;
import com.heyzap.mediation.adapter.AdapterConfiguration;
import com.heyzap.mediation.display.GroupController;
import com.heyzap.sdk.ads.ExchangeAdResponseProgrammatic;
import com.heyzap.sdk.ads.PMNAd;
import com.tapjoy.Tapjoy;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.Executors;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TapjoyAdapterTest {
    /**
     * org.json accepts these unquoted keys and values; this config has both an interstitial and an
     * incentivized placement.
     */
    private static final String FULL = "{sdk_key:k,interstitial_placement_name:i,incentivized_placement_name:r}";
    private final ContextReference ref = new ContextReference();

    @Before
    public void setUp() {
        // Each test puts a started activity into the shared context reference, which the adapter
        // needs to initialize.
        ref.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
    }

    private TapjoyAdapter adapter(final String config) throws Exception {
        TapjoyAdapter a = new TapjoyAdapter();
        a.configure(ref, new AdapterConfiguration(new JSONObject(config)), Executors.newSingleThreadScheduledExecutor());
        return a;
    }

    /**
     * startNetwork runs before every fetch, and alwaysFetch is set. The get waits at most five
     * seconds.
     */
    private static FetchResult fetch(final TapjoyAdapter a, final CreativeType type) throws Exception {
        a.startNetwork();
        FetchOptions.Builder b = FetchOptions.builder("tapjoy", type, AuctionType.MONETIZATION);
        b.alwaysFetch = true;
        return a.fetch(b.build()).get(5, SECONDS);
    }

    /**
     * Returns the failure message of a STATIC fetch with the given config.
     */
    private String error(final String config) throws Exception {
        return fetch(adapter(config), STATIC).error.message;
    }

    @Test
    public void initializeChecksConfiguration() throws Exception {
        // A missing sdk_key and an empty one fail with the same message.
        assertEquals("No SDK Key for Tapjoy", error("{interstitial_placement_name:i}"));
        assertEquals("No SDK Key for Tapjoy", error("{sdk_key:'',interstitial_placement_name:i}"));
        // With the only placement empty, no ad unit is configured.
        assertEquals("No Tapjoy Ad Units Configured!", error("{sdk_key:k,interstitial_placement_name:''}"));
        // An empty incentivized placement leaves only INTERSTITIAL configured, and the fetch still
        // succeeds.
        TapjoyAdapter a = adapter("{sdk_key:k,interstitial_placement_name:i,incentivized_placement_name:''}");
        assertTrue(fetch(a, STATIC).success);
        assertEquals(EnumSet.of(AdUnit.INTERSTITIAL), a.getConfiguredAdUnits());
        // Clearing the activity makes the next adapter fail with a message that starts with
        // "Context is not an Activity".
        ref.activity = null;
        assertTrue(error(FULL).startsWith("Context is not an Activity"));
    }

    @Test
    public void pmnFetchSetsAuctionDataOnlyWithIdAndExtData() throws Exception {
        TapjoyAdapter a = adapter(FULL);
        // There is no PMN info before the first fetch; afterwards it carries the incentivized
        // placement name "r".
        assertNull(a.getPmnInfo(INCENTIVIZED));
        // Auction data is set only when the markup has both id and ext_data; either one alone
        // gives null.
        assertEquals(Map.of("id", "a", "ext_data", "b"), auctionData(a, "{id:a,ext_data:b}"));
        assertNull(auctionData(a, "{id:a}"));
        assertNull(auctionData(a, "{ext_data:b}"));
        assertEquals("r", a.getPmnInfo(INCENTIVIZED).placement);
    }

    /**
     * Feeds the markup as a programmatic tapjoy response, fetches, then reads the auction data of
     * the last placement Tapjoy created.
     */
    private static Object auctionData(final TapjoyAdapter a, final String markup) throws Exception {
        a.fillResponse(STATIC, new ExchangeAdResponseProgrammatic(new PMNAd("tapjoy"), markup));
        assertTrue(fetch(a, STATIC).success);
        return Tapjoy.getLastPlacement().getAuctionData();
    }

    @Test
    public void emptyFetchKeepsLoadedAd() throws Exception {
        TapjoyAdapter a = adapter(FULL);
        a.fillResponse(STATIC, new ExchangeAdResponseProgrammatic(new PMNAd("tapjoy"), "{id:a}"));
        FetchResult loaded = fetch(a, STATIC);
        // A second fetch with no new response still succeeds, and the cached interstitial is still
        // the first loaded instance.
        assertTrue(fetch(a, STATIC).success);
        assertSame(loaded.ad, a.getCachedAd(new FetchRequest(AdUnit.INTERSTITIAL, "t", ref, null, EnumSet.of(STATIC))));
    }

    @Test
    public void gdprConsentForwardsZeroAndOneOnly() {
        TapjoyAdapter a = new TapjoyAdapter();
        // 1 becomes "1"; after 0 and then -1, Tapjoy still reads "0", so -1 is not passed on.
        a.setGdprConsent(1);
        assertEquals("1", Tapjoy.getUserConsent());
        a.setGdprConsent(0);
        a.setGdprConsent(-1);
        assertEquals("0", Tapjoy.getUserConsent());
    }

    @Test
    public void incentiveOnlyForCompletedVideo() throws Exception {
        TapjoyAdapter a = adapter(FULL);
        assertTrue(show(a));
        // videoFails is static, so the finally block resets it and later tests are not affected.
        Tapjoy.videoFails = true;
        try {
            assertFalse(show(a));
        } finally {
            Tapjoy.videoFails = false;
        }
    }

    /**
     * Fetches and shows an incentivized ad, then returns the incentive outcome, waiting at most
     * five seconds.
     */
    private static boolean show(final TapjoyAdapter a) throws Exception {
        return fetch(a, INCENTIVIZED).ad.show(new GroupController(), new DisplayOptions(), null).incentiveEvent.get(5, SECONDS);
    }
}
