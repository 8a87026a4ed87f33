/*
 * Runs a banner end to end against a local SdkServer, whose URL reaches the API client through a
 * system property set before HeyzapAds.start. A proxy listener records the name of the last
 * callback, and await polls conditions while advancing the main looper. The test loads a bottom
 * banner, forces expiry to see a refresh, then hides it and checks that a later expiry brings no
 * new content. Finally it moves the banner to the top and destroys it.
 */
package com.heyzap.sdk.ads;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import com.heyzap.internal.APIClient;
import com.heyzap.server.SdkServer;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

    /**
     * Volatile because listener callbacks and the polling test thread may run on different
     * threads; it also serves as the failure message in await.
     */
    static volatile String last;

    static void await(final BooleanSupplier done) throws Exception {
        // Up to 50 rounds, each idling the main looper for 100 ms and sleeping 50 ms, which is
        // about 2.5 s of real waiting.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(last, done.getAsBoolean());
    }

    @Test
    public void bannerLoadsRefreshesUnlessHiddenAndGoes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        System.setProperty(APIClient.SERVER_URL_PROPERTY, SdkServer.start(SdkServer.CONFIG).url);
        HeyzapAds.start("p", activity, 0);
        BannerAd.setBannerListener((HeyzapAds.BannerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HeyzapAds.BannerListener.class}, (p, m, a) -> last = m.getName()));
        BannerAd.display(activity, Gravity.BOTTOM, "b");
        BannerAdView view = BannerAd.getCurrentBannerAdView();
        await(() -> "onAdLoaded".equals(last) && view.getTop() > 0 && view.getHeight() > 0);
        View shown = view.getChildAt(0);
        BannerAd.ad.adResponse.expire();
        await(() -> view.getChildAt(0) != shown);
        BannerAd.hide();
        View refreshed = view.getChildAt(0);
        BannerAd.ad.adResponse.expire();
        Thread.sleep(300);
        // While hidden, the view stays gone and keeps the same child despite the expiry.
        await(() -> view.getVisibility() == View.GONE && view.getChildAt(0) == refreshed);
        BannerAd.display(activity, Gravity.TOP, "t");
        BannerAdView top = BannerAd.getCurrentBannerAdView();
        // Displaying at the top with a new tag creates a new view and detaches the old bottom one.
        await(() -> top.getHeight() > 0 && top.getTop() == 0 && view.getParent() == null);
        BannerAd.destroy();
        await(() -> top.getParent() == null && BannerAd.getCurrentBannerAdView() == null);
    }

}
