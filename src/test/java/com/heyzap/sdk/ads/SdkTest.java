/*
 * Runs the SDK end to end against a local SdkServer, started once per JVM together with
 * HeyzapAds.start. A single Recorder turns every status, incentive and network callback into a
 * string in the shared events list. Each test triggers fetches or displays and then waits in await
 * until the expected strings appear. MediationTestActivityTest reuses start, so both classes share
 * this server and SDK state.
 */
package com.heyzap.sdk.ads;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Looper;

import com.heyzap.internal.APIClient;
import com.heyzap.internal.Constants.AdUnit;
import com.heyzap.server.SdkServer;
import com.tapjoy.Tapjoy;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {

    /**
     * Shared with every test class in the JVM; null means the server and the SDK have not been
     * started yet.
     */
    static SdkServer server;
    /**
     * CopyOnWriteArrayList lets SDK callbacks append from other threads while await iterates the
     * list.
     */
    static final List<String> events = new CopyOnWriteArrayList<>();
    private Activity activity;

    /** Records each callback as "event,tag"; onBackPressed is read at show and hide. */
    static final class Recorder implements HeyzapAds.OnStatusListener, HeyzapAds.OnIncentiveResultListener, HeyzapAds.NetworkCallbackListener {
        public void onShow(final String tag) { events.add("show,back=" + HeyzapAds.onBackPressed()); }
        public void onClick(final String tag) { events.add("click," + tag); }
        public void onHide(final String tag) { events.add("hide,back=" + HeyzapAds.onBackPressed()); }
        public void onFailedToShow(final String tag) { events.add("failed," + tag); }
        public void onAvailable(final String tag) { events.add("available," + tag); }
        public void onFailedToFetch(final String tag) { events.add("fetch_failed," + tag); }
        public void onAudioStarted() { events.add("audio_starting"); }
        public void onAudioFinished() { events.add("audio_finished"); }
        public void onComplete(final String tag) { events.add("complete," + tag); }
        public void onIncomplete(final String tag) { events.add("incomplete," + tag); }
        public void onNetworkCallback(final String network, final String callback) { events.add(network + "," + callback); }
    }

    @Before
    public void start() throws Exception {
        // Each test gets a fresh activity, but only the first run, with the first activity, starts
        // the SDK.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        if (server == null) {
            // The banner waterfall loses its exchange entry, so banner fetches cannot succeed here.
            JSONObject config = new JSONObject(new String(Files.readAllBytes(Path.of(SdkServer.CONFIG)), "UTF-8"));
            config.getJSONObject("waterfalls").getJSONObject("banner").put("entries", new org.json.JSONArray());
            // The edited config goes to a temp file that is removed at JVM exit, and the server is
            // started on that path.
            Path file = Files.createTempFile("config", ".json");
            file.toFile().deleteOnExit();
            Files.write(file, config.toString().getBytes("UTF-8"));
            server = SdkServer.start(file.toString());
            // APIClient has to point at the local server before HeyzapAds.start makes its first
            // requests.
            System.setProperty(APIClient.SERVER_URL_PROPERTY, server.url);
            Recorder recorder = new Recorder();
            HeyzapAds.setNetworkCallbackListener(recorder);
            // The recorder is registered for every ad unit, so callbacks from any format end up in
            // events.
            for (AdUnit adUnit : AdUnit.values()) {
                HeyzapAds.mediator.statusListeners.put(adUnit, recorder);
            }
            IncentivizedAd.setOnIncentiveResultListener(recorder);
            HeyzapAds.slowClose(true);
            HeyzapAds.start("publisher-1", activity, 0);
            // The first test is held until tapjoy has initialized, so no test races network
            // startup.
            await("tapjoy,initialized");
        }
        // Clearing here drops the startup events and those of earlier tests, so each test sees
        // only its own.
        events.clear();
    }

    /**
     * Each round advances the main looper by 100 ms and then sleeps 50 ms, for at most 100 rounds.
     * containsAll ignores order and extra events, so "audio_starting" may come before or after
     * "show,back=true".
     */
    static void await(final String... expected) throws InterruptedException {
        for (int i = 0; i < 100 && !events.containsAll(java.util.Arrays.asList(expected)); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(events + " lacks " + java.util.Arrays.toString(expected), events.containsAll(java.util.Arrays.asList(expected)));
    }

    @Test
    public void startInitializesNetworksAndReadsRemoteData() {
        // level_bonus is read from the remote data that the server's config supplies.
        assertEquals("double_coins", HeyzapAds.getRemoteData().optString("level_bonus"));
        assertTrue(HeyzapAds.isNetworkInitialized("tapjoy"));
        assertFalse(HeyzapAds.isNetworkInitialized("nope"));
    }

    @Test
    public void interstitialIsFetchedAndShown() throws Exception {
        InterstitialAd.fetch("i");
        await("available,i");
        assertTrue(InterstitialAd.isAvailable("i"));
        InterstitialAd.display(activity, "i");
        // back=true at show and back=false at hide mean HeyzapAds.onBackPressed() returns true
        // while the ad is on screen and false once it is hidden.
        await("show,back=true", "hide,back=false");
        // A shown interstitial is used up and stays unavailable until it is fetched again.
        assertFalse(InterstitialAd.isAvailable("i"));
    }

    @Test
    public void incentivizedResultReachesListenerAndServer() throws Exception {
        // A null tag is reported as "default" in the events.
        IncentivizedAd.fetch(null);
        await("available,default");
        IncentivizedAd.display("custom-7", activity);
        await("complete,default");
        // The server report can arrive after the completion callback, so the test polls up to 50
        // times, 50 ms apart.
        for (int i = 0; i < 50 && server.reports.toString().indexOf("custom-7") < 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(server.reports.toString(), server.reports.toString().contains("custom-7"));
    }

    @Test
    public void videoPlaysWithAudio() throws Exception {
        VideoAd.fetch("v");
        await("available,v");
        VideoAd.display(activity, "v");
        await("show,back=true", "audio_starting", "hide,back=false", "audio_finished");
    }

    @Test
    public void fetchWithoutExchangeEntryFails() throws Exception {
        // Goes to the mediator directly for BANNER; the banner waterfall was emptied at startup,
        // so this fetch must fail.
        HeyzapAds.mediator.fetch(AdUnit.BANNER, "b");
        await("fetch_failed,b");
    }

    @Test
    public void gdprConsentReachesTapjoyUntilCleared() {
        // Refused consent reaches Tapjoy as "0", and clearing the consent data leaves that value
        // as it is.
        HeyzapAds.setGdprConsent(false, activity);
        assertEquals("0", Tapjoy.getUserConsent());
        HeyzapAds.clearGdprConsentData(activity);
        assertEquals("0", Tapjoy.getUserConsent());
    }

    @Test
    public void fetchWaitsWhilePaused() throws Exception {
        HeyzapAds.pauseExpensiveWork();
        VideoAd.fetch("p");
        // Sleeps without idling the looper; nothing may be recorded while expensive work is
        // paused.
        Thread.sleep(500);
        assertTrue(events.isEmpty());
        HeyzapAds.resumeExpensiveWork();
        // After resuming, the held fetch goes on and reports available.
        await("available,p");
    }

}
