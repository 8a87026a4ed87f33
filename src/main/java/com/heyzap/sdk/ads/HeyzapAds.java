/*
 * Holds the SDK's process-wide static state: the context reference and a mediator with its
 * registry, config future and single-thread scheduled executor, plus consent, location and
 * demographic values. start stores the publisher id and reads saved consent. Then, on the
 * executor, it requests /mediate, configures and registers each adapter whose SDK is present, and
 * only after that completes the mediator's config future, so anything waiting on the config finds
 * those adapters registered. The consent setters save to private shared preferences and push the
 * level to every registered adapter. The other static methods forward to the mediator or its
 * registry.
 */
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;

import com.heyzap.common.concurrency.SettableFuture;
import com.heyzap.internal.APIClient;
import com.heyzap.internal.Constants;
import com.heyzap.internal.Constants.AdUnit;
import com.heyzap.internal.ContextReference;
import com.heyzap.internal.Logger;
import com.heyzap.mediation.adapter.AdapterBase;
import com.heyzap.mediation.adapter.AdapterConfiguration;
import com.heyzap.mediation.agent.Mediator;
import com.heyzap.mediation.registry.AdapterRegistry;
import com.heyzap.sdk.exchange.InneractiveExchangeAdapter;
import com.heyzap.sdk.exchange.TapjoyAdapter;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * The SDK's entry point. start fetches the mediation config from the SDK's server, then starts
 * the networks whose SDKs the app has.
 */
public final class HeyzapAds {

    public static final String VERSION = "9.0.0";
    private static final String PREFERENCES = "ads_gdpr";

    public static volatile String framework = "android";
    public static volatile String publisherId;
    private static volatile boolean thirdPartyVerboseLogging = false;
    /**
     * Replaced, never edited, once the config arrives. Being volatile, readers on other threads
     * see the new object.
     */
    private static volatile JSONObject remoteData = new JSONObject();
    private static volatile Location location;
    private static final DemographicInfo demographicInfo = new DemographicInfo();
    /**
     * 1 consent given, 0 refused, -1 unknown.
     */
    private static volatile int gdprConsent = -1;
    /**
     * The setters replace this map with a new one rather than editing it in place.
     */
    private static volatile Map<String, String> gdprConsentData = new HashMap<>();
    static final ContextReference contextRef = new ContextReference();
    /**
     * Its single thread runs start's fetch and adapter set-up in order. BannerAd also runs its
     * display listeners on it.
     */
    static final Mediator mediator = new Mediator(new AdapterRegistry(), contextRef, SettableFuture.<JSONObject>create(),
            Executors.newSingleThreadScheduledExecutor());

    private HeyzapAds() {
    }

    /**
     * Runs once; flags are handed to the server as they are.
     */
    public static synchronized void start(final String publisherId, final Activity activity, final int flags) {
        // A non-null publisherId marks start as done, so later calls return at once even with
        // another id or activity. The method is synchronized, so two concurrent calls cannot both
        // get past this check.
        if (HeyzapAds.publisherId != null) {
            return;
        }
        HeyzapAds.publisherId = publisherId;
        contextRef.setActivity(activity);
        // Without an activity no saved consent is read, and the level keeps its current value.
        if (activity != null) {
            SharedPreferences preferences = preferences(activity);
            // A stored consent of true gives 1 and false gives 0. No stored key gives -1.
            gdprConsent = preferences.contains("consent") ? (preferences.getBoolean("consent", false) ? 1 : 0) : -1;
        }
        mediator.executor.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("publisher_id", publisherId);
                params.put("framework", framework);
                // Flags go as a decimal string, so 5 is sent as "5".
                params.put("flags", Integer.toString(flags));
                JSONObject config;
                try {
                    config = APIClient.get("/mediate", params);
                } catch (Exception e) {
                    Logger.error("Could not fetch the mediation config", e);
                    // On failure the config future fails, and no adapter is configured, registered
                    // or started.
                    mediator.config.setException(e);
                    return;
                }
                JSONObject data = config.optJSONObject("custom_publisher_data");
                // A config without custom_publisher_data yields an empty object, so getRemoteData
                // never returns null.
                remoteData = data != null ? data : new JSONObject();
                JSONObject networks = config.optJSONObject("networks");
                // The two adapters are tried in this order. One whose SDK is missing is skipped
                // and never registered, so isNetworkInitialized reports false for it.
                for (AdapterBase adapter : new AdapterBase[]{new TapjoyAdapter(), new InneractiveExchangeAdapter()}) {
                    if (adapter.isSdkAvailable()) {
                        // Each adapter gets its own entry under networks, or null when the config
                        // or the entry is missing. Consent is passed before registration and
                        // before startNetwork.
                        adapter.configure(contextRef, new AdapterConfiguration(networks != null ? networks.optJSONObject(adapter.getAdapterName()) : null), mediator.executor);
                        adapter.setGdprConsent(gdprConsent);
                        mediator.registry.register(adapter);
                        adapter.startNetwork();
                    }
                }
                // Completed last, after every available adapter is registered and started.
                mediator.config.set(config);
            }
        });
    }

    /**
     * Shows the ad of the ad unit and tag on the activity, which becomes the SDK's current one.
     */
    static void display(final AdUnit adUnit, final Activity activity, final String tag, final String customInfo) {
        // The activity is set before the mediator displays, so the ad is shown on this activity.
        contextRef.setActivity(activity);
        mediator.display(adUnit, tag, customInfo);
    }

    /**
     * A null tag is the default tag.
     */
    static String orDefault(final String tag) {
        return tag != null ? tag : Constants.DEFAULT_TAG;
    }

    public static void slowClose(final boolean slowClose) {
        mediator.slowClose = slowClose;
    }

    public static void setNetworkCallbackListener(final NetworkCallbackListener listener) {
        AdapterBase.networkCallbackListener = listener;
    }

    /**
     * True while an ad the SDK showed is on screen, which then takes the back press.
     */
    public static boolean onBackPressed() {
        return mediator.onScreen;
    }

    public static void startTestActivity(final Activity activity) {
        activity.startActivity(new Intent(activity, MediationTestActivity.class));
    }

    public static boolean isNetworkInitialized(final String network) {
        AdapterBase adapter = mediator.registry.getAdapter(network);
        // Returns false both for an unknown name and for a registered adapter that is not yet
        // initialized.
        return adapter != null && adapter.isInitialized();
    }

    /**
     * The config's custom publisher data; empty until the config has arrived.
     */
    public static JSONObject getRemoteData() {
        return remoteData;
    }

    public static void setGdprConsent(final boolean consent, final Context context) {
        // Saved first, so start on a later launch reads the same level.
        preferences(context).edit().putBoolean("consent", consent).apply();
        forwardGdprConsent(consent ? 1 : 0);
    }

    public static void setGdprConsentData(final Map<String, String> consentData, final Context context) {
        // Stored as a JSON object string under consent_data. The in-memory copy keeps later
        // changes to the caller's map out, and unlike consent it is not forwarded to adapters.
        preferences(context).edit().putString("consent_data", new JSONObject(consentData).toString()).apply();
        gdprConsentData = new HashMap<>(consentData);
    }

    public static void clearGdprConsentData(final Context context) {
        // clear removes both consent and consent_data, so a later start finds no consent key and
        // uses -1.
        preferences(context).edit().clear().apply();
        gdprConsentData = new HashMap<>();
        forwardGdprConsent(-1);
    }

    private static void forwardGdprConsent(final int level) {
        gdprConsent = level;
        // getAdapters returns a copy, so this loop can run while start registers. An adapter
        // registered after the copy is taken gets the updated gdprConsent from start instead.
        for (AdapterBase adapter : mediator.registry.getAdapters()) {
            adapter.setGdprConsent(level);
        }
    }

    private static SharedPreferences preferences(final Context context) {
        // MODE_PRIVATE keeps the preferences file to this app.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * What exchange requests are sent with: the consent level and the consent data.
     */
    public static int getGdprConsent() {
        return gdprConsent;
    }

    public static Map<String, String> getGdprConsentData() {
        return gdprConsentData;
    }

    public static void setThirdPartyVerboseLogging(final boolean enabled) {
        thirdPartyVerboseLogging = enabled;
    }

    public static boolean isThirdPartyVerboseLogging() {
        return thirdPartyVerboseLogging;
    }

    /**
     * Fetches asked for while paused start on resume.
     */
    public static void pauseExpensiveWork() {
        mediator.pause();
    }

    public static void resumeExpensiveWork() {
        mediator.resume();
    }

    public static DemographicInfo getDemographicInfo() {
        return demographicInfo;
    }

    public static void setLocation(final Location location) {
        HeyzapAds.location = location;
    }

    public static Location getLocation() {
        return location;
    }

    public interface NetworkCallbackListener {
        void onNetworkCallback(String network, String callback);
    }

    public interface OnStatusListener {
        void onShow(String tag);

        void onClick(String tag);

        void onHide(String tag);

        void onFailedToShow(String tag);

        void onAvailable(String tag);

        void onFailedToFetch(String tag);

        void onAudioStarted();

        void onAudioFinished();
    }

    public interface OnIncentiveResultListener {
        void onComplete(String tag);

        void onIncomplete(String tag);
    }

    /**
     * How a banner is shown.
     */
    public static final class BannerOptions {
    }

    public interface BannerListener {
        void onAdError(BannerAdView bav, BannerError error);

        void onAdLoaded(BannerAdView bav);

        void onAdClicked(BannerAdView bav);
    }

    public static final class BannerError {
        public final String message;

        public BannerError(final String message) {
            this.message = message;
        }
    }

}
