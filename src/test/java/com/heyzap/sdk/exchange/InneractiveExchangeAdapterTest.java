/*
 * Drives InneractiveExchangeAdapter against the exchange SDK classes in stubs. The config there
 * loads only on a later main-looper turn, requests bid a fixed InneractiveAdRequest.BID, and
 * refreshes go through the adapter's listener. Each test configures a fresh adapter on a shared
 * single-thread executor and waits on futures with await, which keeps the main looper turning. The
 * tests cover how skip_delay maps to skip buckets, how fullscreen fetches wait for the config and
 * pick PMN or exchange ads, and how banners load, bind, refresh and fail once hidden.
 */
package com.heyzap.sdk.exchange;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fyber.inneractive.sdk.c.i;
import com.fyber.inneractive.sdk.config.IAConfigManager;
import com.fyber.inneractive.sdk.config.enums.Skip;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.heyzap.common.concurrency.SettableFuture;
import com.heyzap.common.models.*;
import com.heyzap.inneractive.*;
import com.heyzap.internal.Constants.*;
import com.heyzap.internal.ContextReference;
import com.heyzap.internal.SimpleSet;
import com.heyzap.mediation.adapter.AdapterConfiguration;
import com.heyzap.mediation.banner.BannerRequest;
import com.heyzap.mediation.pmn.PmnInfo;
import com.heyzap.programmatic.ProgrammaticAd;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.*;

@RunWith(RobolectricTestRunner.class)
public class InneractiveExchangeAdapterTest {

    /**
     * This single thread is handed to each adapter in configure, and it also runs loadBanner away
     * from the test thread.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    @Before
    public void configNotLoaded() throws Exception {
        Field ready = IAConfigManager.class.getDeclaredField("ready");
        ready.setAccessible(true);
        ready.set(null, false);
    }

    /**
     * test_mode, ad_view_mode and skip_delay are all passed as strings, and only skip_delay
     * changes between calls.
     */
    private InneractiveExchangeAdapter adapter(final String skipDelay) throws Exception {
        InneractiveExchangeAdapter adapter = new InneractiveExchangeAdapter();
        adapter.configure(new ContextReference(), new AdapterConfiguration(new JSONObject(
                "{\"test_mode\":\"true\",\"ad_view_mode\":\"0\",\"skip_delay\":\"" + skipDelay + "\"}")), executor);
        adapter.startNetwork();
        return adapter;
    }

    /**
     * alwaysFetch is set on the builder and score only on the built options. The given PMN infos
     * go into the auction.
     */
    private static FetchResult fetch(final InneractiveExchangeAdapter adapter, final CreativeType type, final double score, final PmnInfo... pmns) throws Exception {
        FetchOptions.Builder builder = FetchOptions.builder("heyzap_exchange", type, AuctionType.MONETIZATION).withAuction(null, Arrays.asList(pmns));
        builder.alwaysFetch = true;
        FetchOptions options = builder.build();
        options.score = score;
        return await(adapter.fetch(options));
    }

    /**
     * Idles the main looper between polls so posted work such as the config load can run. After at
     * most 300 rounds of 10 ms, the one-second get throws if the future is still pending.
     */
    private static <T> T await(final Future<T> future) throws Exception {
        for (int i = 0; i < 300 && !future.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return future.get(1, TimeUnit.SECONDS);
    }

    /**
     * Reaches through the fullscreen ad's unit controller to the exchange ad spot's skip bucket,
     * which may be null.
     */
    private static Skip skip(final FetchResult result) {
        return ((InneractiveExchangeAdSpot) ((InneractiveFullscreenAd) result.ad).unitController.getAdSpot()).skip;
    }

    @Test
    public void skipBucketFollowsTheDelayButNotForRewardedUnits() throws Exception {
        // Expected mapping: -1 gives DEFAULT and 0 gives _0. 5099 still gives _5 while 5100 moves
        // up to _10, and 10100 gives _15.
        String[] delays = {"-1", "0", "5099", "5100", "10100"};
        Skip[] buckets = {Skip.DEFAULT, Skip._0, Skip._5, Skip._10, Skip._15};
        for (int i = 0; i < delays.length; i++) {
            assertEquals(buckets[i], skip(fetch(adapter(delays[i]), CreativeType.STATIC, 0)));
        }
        // A rewarded fetch gets no skip bucket, even with a delay of 0.
        assertNull(skip(fetch(adapter("0"), CreativeType.INCENTIVIZED, 0)));
    }

    @Test
    public void fullscreenFetchWaitsForTheConfigAndTakesTheAnswer() throws Exception {
        InneractiveExchangeAdapter adapter = adapter("-1");
        // The config is not loaded yet, so the fetch below has to wait for it.
        assertFalse(IAConfigManager.n());
        // With a PMN info in the auction, the exchange answer is won for tapjoy and comes back as
        // a ProgrammaticAd.
        FetchResult pmn = fetch(adapter, CreativeType.VIDEO, 1, new PmnInfo("tapjoy", CreativeType.VIDEO, "app", "video", "token"));
        assertEquals("tapjoy", ((ProgrammaticAd) pmn.ad).response.getContent().pmnId);
        // Scores 5 and 5.5 sit on either side of the fixed InneractiveAdRequest.BID of 5.0: the
        // first fills and the second gets NO_FILL.
        assertTrue(fetch(adapter, CreativeType.VIDEO, 5).ad instanceof InneractiveFullscreenAd);
        assertEquals(FetchFailureReason.NO_FILL, fetch(adapter, CreativeType.VIDEO, 5.5).error.reason);
    }

    @Test
    public void bannerLoadsAndRefreshesUnlessHidden() throws Exception {
        InneractiveExchangeAdapter adapter = adapter("-1");
        FetchRequest request = new FetchRequest(AdUnit.BANNER, "default", null, null, SimpleSet.of(new CreativeType[]{CreativeType.BANNER}));
        BannerRequest bannerRequest = new BannerRequest(null);
        // Before any banner has been fetched, loadBanner fails at once with this message.
        assertEquals("Exchange Banners Not Ready", adapter.loadBanner(bannerRequest, null, request, null).displayFailure.get().message);

        InneractiveBannerAd banner = (InneractiveBannerAd) fetch(adapter, CreativeType.BANNER, 0).ad;
        // Gives the banner a real container so binding has somewhere to add its view.
        banner.containerReference = new WeakReference<ViewGroup>(new FrameLayout(RuntimeEnvironment.getApplication()));
        // loadBanner runs on the adapter's executor while the test thread idles the main looper
        // until the display event. Afterwards the container holds exactly one ad view.
        await(executor.submit(() -> adapter.loadBanner(bannerRequest, null, request, null)).get().displayEvent);
        assertEquals(1, banner.containerReference.get().getChildCount());

        SettableFuture<i> refreshed = SettableFuture.create();
        SettableFuture<InneractiveErrorCode> failed = SettableFuture.create();
        banner.refreshListener = new InneractiveBannerAd.RefreshListener() {
            public void onAdRefreshed(final i adSpot) {
                refreshed.set(adSpot);
            }

            public void onAdRefreshFailed(final i adSpot, final InneractiveErrorCode errorCode) {
                failed.set(errorCode);
            }
        };
        // Keeps the current answer so the test can show that the refresh replaces it.
        Object answer = banner.adResponse;
        // Registering the refresh listener starts a refresh; the spot it reports holds the content
        // of the new answer.
        adapter.setRefreshListener(bannerRequest, banner);
        InneractiveExchangeAdSpot spot = (InneractiveExchangeAdSpot) await(refreshed);
        assertNotSame(answer, banner.adResponse);
        assertSame(banner.adResponse.getContent(), spot.adContent);
        // Once the banner is marked hidden, a refresh fails with SDK_INTERNAL_ERROR.
        banner.eventsListener.hidden = true;
        adapter.setRefreshListener(bannerRequest, banner);
        assertEquals(InneractiveErrorCode.SDK_INTERNAL_ERROR, await(failed));
    }

}
