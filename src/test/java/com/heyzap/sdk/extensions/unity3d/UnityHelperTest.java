/*
 * Checks that UnityHelper calls reach Unity as printed messages. Set-up runs once per JVM: it
 * starts a local SdkServer and the helper, and wraps System.out so every printed line is also kept
 * in sent. Tests call helper methods and wait until the expected message text appears.
 */
package com.heyzap.sdk.extensions.unity3d;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Looper;

import com.heyzap.internal.APIClient;
import com.heyzap.server.SdkServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.PrintStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class UnityHelperTest {

    /**
     * Shared by all tests because System.out is wrapped only once per JVM.
     */
    static final List<String> sent = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        // A null currentActivity means the helper has not been started yet.
        if (UnityPlayer.currentActivity == null) {
            UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
            // Serves the unedited config and points APIClient at it before UnityHelper.start makes
            // its requests.
            System.setProperty(APIClient.SERVER_URL_PROPERTY, SdkServer.start(SdkServer.CONFIG).url);
            // UnityPlayer's stand-in prints each message: keep them.
            System.setOut(new PrintStream(System.out) {
                public void println(final String line) {
                    sent.add(line);
                    super.println(line);
                }
            });
            UnityHelper.start("publisher-1", 0);
        }
    }

    /**
     * Matches against the whole list as one string, for up to 100 rounds of 100 ms looper time
     * plus a 50 ms sleep.
     */
    static void await(final String message) throws InterruptedException {
        for (int i = 0; i < 100 && !sent.toString().contains(message); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(sent + " lacks " + message, sent.toString().contains(message));
    }

    @Test
    public void networkCallbackReachesUnity() throws Exception {
        await("HeyzapAds.SetNetworkCallbackMessage: tapjoy,initialized");
    }

    @Test
    public void interstitialIsFetchedAndShown() throws Exception {
        UnityHelper.fetchInterstitial("u");
        await("HZInterstitialAd.SetCallback: available,u");
        UnityHelper.showInterstitial("u");
        await("HZInterstitialAd.SetCallback: show,u");
        await("HZInterstitialAd.SetCallback: hide,u");
    }

    @Test
    public void bannerLoadsAndIsMeasuredUntilDestroyed() throws Exception {
        UnityHelper.showBanner("b", "top");
        await("HZBannerAd.SetCallback: loaded,b");
        // While the banner is shown the dimensions are four space-separated integers; after
        // destroy they are an empty string.
        assertTrue(UnityHelper.getBannerDimensions().matches("\\d+ \\d+ \\d+ \\d+"));
        UnityHelper.destroyBanner();
        assertEquals("", UnityHelper.getBannerDimensions());
    }

    @Test
    public void virtualCurrencyIsReported() throws Exception {
        UnityHelper.fetchOfferWall("w");
        // The wall is closed before the currency request; the reply's JSON then carries a
        // DeltaOfCurrency of 50.
        UnityHelper.showOfferWall("w", false);
        await("HZOfferWallAd.SetCallback: hide,w");
        UnityHelper.virtualCurrencyRequest("w");
        await("\"DeltaOfCurrency\":50");
    }

    @Test
    public void badDemographicsOnlyWarn() {
        // There is no assertion: the test passes if these values do not throw.
        UnityHelper.setUserGender("ROBOT");
        UnityHelper.setUserBirthDate("someday");
        UnityHelper.setUserMaritalStatus("SINGLE");
    }

}
