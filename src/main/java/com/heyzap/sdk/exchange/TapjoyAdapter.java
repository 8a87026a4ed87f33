/*
 * Connects the mediation layer to the Tapjoy SDK for interstitial (STATIC) and incentivized ads.
 * initialize reads the SDK key and placement names from configuration, drops ad units that have no
 * placement and calls Tapjoy.connect. ConnectListener then completes startFuture and keeps
 * Tapjoy's activity in step with contextRef. fetchAd consumes any stored programmatic response for
 * the creative type, requests a TJPlacement with a per-fetch listener, and returns a future that
 * the listener resolves with a TapjoyAd or a failure. The TapjoyAd and its listener share one
 * AdDisplay, so the object returned by show receives the show, reward and dismiss events that the
 * listener callbacks set.
 */
package com.heyzap.sdk.exchange;

import android.Manifest;
import android.text.TextUtils;

import com.heyzap.common.concurrency.SettableFuture;
import com.heyzap.common.models.AdDisplay;
import com.heyzap.common.models.FetchOptions;
import com.heyzap.common.models.FetchRequest;
import com.heyzap.common.models.DisplayResult;
import com.heyzap.common.models.FetchFailure;
import com.heyzap.common.models.FetchResult;
import com.heyzap.mediation.DisplayOptions;
import com.heyzap.mediation.adapter.AdapterBase;
import com.heyzap.mediation.adapter.ads.CachedAd;
import com.heyzap.mediation.core.errors.ConfigurationError;
import com.heyzap.mediation.display.GroupController;
import com.heyzap.mediation.pmn.PmnAdapter;
import com.heyzap.mediation.pmn.PmnInfo;
import com.heyzap.internal.Constants;
import com.heyzap.internal.Logger;
import com.heyzap.internal.Utils;
import com.heyzap.sdk.ads.ExchangeAdResponseProgrammatic;
import com.heyzap.sdk.ads.HeyzapAds;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJVideoListener;
import com.tapjoy.Tapjoy;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class TapjoyAdapter extends AdapterBase implements PmnAdapter {
    /**
     * Configuration keys read in initialize; the placement values decide which ad units stay
     * configured.
     */
    private final String sdkKeyParam = "sdk_key";
    private final String incentivizedPlacementParam = "incentivized_placement_name";
    private final String interstitialPlacementParam = "interstitial_placement_name";
    /**
     * Set as the mediation name on every placement requested in fetchAd.
     */
    private final String heyzapMediationName = "heyzap";

    private String sdkKey;
    private String incentivizedPlacement;
    private String interstitialPlacement;
    private String userToken;
    /**
     * Stays null until the first setGdprConsent call, which compares the SDK version once and
     * caches the result for later calls.
     */
    private AtomicBoolean gdprSupported;

    /**
     * Starts with both units, and initialize removes each unit whose placement name is missing.
     * getConfiguredAdUnits returns this set itself, while getSupportedAdUnits always builds a new
     * set holding both.
     */
    private final EnumSet<Constants.AdUnit> adUnits = EnumSet.of(Constants.AdUnit.INCENTIVIZED, Constants.AdUnit.INTERSTITIAL);

    @Override
    public final Boolean isSdkAvailable() {
        // Checks for the SDK class by name, so a missing SDK is reported without loading any
        // Tapjoy type.
        return Utils.classExists("com.tapjoy.Tapjoy");
    }

    @Override
    public final String getNetworkName() {
        return "Tapjoy";
    }
    @Override
    public final String getSdkVersion() {
        return Tapjoy.getVersion();
    }
    @Override
    public final String getAdapterName() {
        return "tapjoy";
    }
    @Override
    public final boolean isBidding() {
        return false;
    }
    @Override
    public final EnumSet<Constants.AdUnit> getSupportedAdUnits() {
        return EnumSet.of(Constants.AdUnit.INCENTIVIZED, Constants.AdUnit.INTERSTITIAL);
    }
    @Override
    public final EnumSet<Constants.AdUnit> getConfiguredAdUnits() {
        return adUnits;
    }
    @Override
    public final List<String> getRequiredPermissions() {
        return Arrays.asList(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET);
    }
    @Override
    public final List<String> getRequiredActivities() {
        return Arrays.asList(
                "com.tapjoy.TJAdUnitActivity",
                "com.tapjoy.mraid.view.ActionHandler",
                "com.tapjoy.mraid.view.Browser",
                "com.tapjoy.TJContentActivity"
        );
    }
    /**
     * A level of -1 passes nothing to Tapjoy; any other level is sent as its decimal string, so 1
     * becomes "1". When the SDK version is below 11.12.2, every call only logs a warning.
     */
    @Override
    public final void setGdprConsent(int level) {
        Logger.debug(String.format(Locale.ENGLISH, "Tapjoy SDK v%s called with gdprConsent = %s", Tapjoy.getVersion(), level));

        if (gdprSupported == null) {
            gdprSupported = new AtomicBoolean(Utils.isVersionAtLeast(Tapjoy.getVersion(), "11.12.2"));
        }

        if (gdprSupported.get()) {
            if (level != -1) {
                Tapjoy.setUserConsent(Integer.toString(level));
            }
        } else {
            Logger.warn(String.format(Locale.ENGLISH, "This version of TapJoy SDK - v%s - is not supporting GDPR yet.\nPlease update to 11.12.2+", Tapjoy.getVersion()));
        }
    }

    /**
     * VIDEO falls into the default case and maps to no unit, even though getPmnInfo and
     * getPlacementName treat VIDEO as using the interstitial placement.
     */
    @Override
    public final EnumSet<Constants.AdUnit> getAdUnitsFor(Constants.CreativeType fetchCreativeType) {
        switch (fetchCreativeType) {
            case STATIC:
                return EnumSet.of(Constants.AdUnit.INTERSTITIAL);
            case INCENTIVIZED:
                return EnumSet.of(Constants.AdUnit.INCENTIVIZED);
            default:
                return EnumSet.noneOf(Constants.AdUnit.class);
        }
    }

    /**
     * Checks run in order (activity, SDK key, placements), and connect is reached only if all
     * pass. For example, an empty incentivized placement with interstitial "x" leaves adUnits =
     * {INTERSTITIAL}, while two empty placements throw before connecting.
     */
    @Override
    protected final void initialize() throws ConfigurationError {
        if (contextRef.activity == null) {
            throw new ConfigurationError("Context is not an Activity. Please pass an Activity to HeyzapAds.start to enable Tapjoy.");
        }

        sdkKey = configuration.getValue(sdkKeyParam);

        if (sdkKey == null || sdkKey.equals("")) {
            throw new ConfigurationError("No SDK Key for Tapjoy");
        }

        incentivizedPlacement = configuration.getValue(incentivizedPlacementParam);
        interstitialPlacement = configuration.getValue(interstitialPlacementParam);

        if (incentivizedPlacement == null || incentivizedPlacement.equals("")) {
            adUnits.remove(Constants.AdUnit.INCENTIVIZED);
        }

        if (interstitialPlacement == null || interstitialPlacement.equals("")) {
            adUnits.remove(Constants.AdUnit.INTERSTITIAL);
        }

        if (adUnits.size() == 0) {
            throw new ConfigurationError("No Tapjoy Ad Units Configured!");
        }

        // The options map stays empty unless third-party verbose logging is on.
        Hashtable<String, Object> map = new Hashtable<String, Object>();
        if (HeyzapAds.isThirdPartyVerboseLogging()) {
            map.put("TJC_OPTION_ENABLE_LOGGING", "true");
            Tapjoy.setDebugEnabled(true);
        }

        // Connects with the application context; the activity itself is handed to Tapjoy only
        // after success, in ConnectListener.
        Tapjoy.connect(contextRef.activity.getApplicationContext(), sdkKey, map, new ConnectListener());
    }

    @Override
    protected final boolean requiresActivity() {
        return true;
    }

    @Override
    protected final void onStop() {}

    /**
     * Returns an unresolved future for supported types; the listener created here resolves it
     * later from Tapjoy's callbacks.
     */
    @Override
    protected final SettableFuture<FetchResult> fetchAd(final FetchOptions fetchOptions) {

        final SettableFuture<FetchResult> future = SettableFuture.create();
        Constants.CreativeType fetchCreativeType = fetchOptions.creativeType;

        final ExchangeAdResponseProgrammatic adResponseProgrammatic = programmaticResponses.get(fetchCreativeType);
        // The programmatic response is removed before the connection check, so it is consumed even
        // when the fetch fails immediately.
        programmaticResponses.remove(fetchCreativeType);

        if (!Tapjoy.isConnected()) {
            future.set(new FetchResult(new FetchFailure(Constants.FetchFailureReason.CONFIGURATION_ERROR, "Not connected to Tapjoy")));
            return future;
        }

        switch (fetchCreativeType) {
            case STATIC: {
                // Each fetch gets a new listener and placement, so every future has its own
                // callbacks and AdDisplay.
                InterstitialListener listener = new InterstitialListener(future, adResponseProgrammatic);

                TJPlacement placement = Tapjoy.getPlacement(interstitialPlacement, listener);
                placement.setMediationName(heyzapMediationName);
                placement.setAdapterVersion("1.0");
                applyAuctionData(placement, adResponseProgrammatic);
                placement.requestContent();
                break;
            }
            case INCENTIVIZED: {
                IncentivizedListener listener = new IncentivizedListener(future, adResponseProgrammatic);

                TJPlacement placement = Tapjoy.getPlacement(incentivizedPlacement, listener);
                placement.setMediationName(heyzapMediationName);
                placement.setAdapterVersion("1.0");
                applyAuctionData(placement, adResponseProgrammatic);
                placement.requestContent();
                break;
            }
            // Any other creative type, VIDEO included, resolves the future at once with a failure.
            default:
                future.set(new FetchResult(new FetchFailure(Constants.FetchFailureReason.CONFIGURATION_ERROR, "Unsupported Creative Type")));
        }

        return future;
    }

    /**
     * Auction data is attached only when buildAuctionData returns a map; otherwise the placement
     * is requested without it.
     */
    private static void applyAuctionData(TJPlacement placement, ExchangeAdResponseProgrammatic adResponseProgrammatic) {
        HashMap<String, String> data;
        if ((data = buildAuctionData(adResponseProgrammatic)) != null) {
            placement.setAuctionData(data);
        }
    }

    /**
     * Parses the ad markup as JSON. Any throwable from parsing leaves json null, and the method
     * returns null. optString yields "" for absent keys, so {"id":"a","ext_data":"b"} gives {id=a,
     * ext_data=b}, while {"id":"a"} gives null.
     */
    private static HashMap<String, String> buildAuctionData(ExchangeAdResponseProgrammatic adResponseProgrammatic) {

        HashMap<String, String> data = null;
        if (adResponseProgrammatic != null) {
            String adMarkup = adResponseProgrammatic.getAdMarkup();
            JSONObject json = null;
            try {
                json = new JSONObject(adMarkup);
            } catch (Throwable t) {}

            if (json != null) {
                String id = json.optString("id");
                String extData;

                // Auction data is only passed on when both id and ext_data are present.
                if (!TextUtils.isEmpty((extData = json.optString("ext_data"))) &&
                        !TextUtils.isEmpty(id)) {
                    data = new HashMap<>();
                    data.put("id", id);
                    data.put("ext_data", extData);
                }
            }
        }

        return data;
    }

    /**
     * Returns null whenever no user token can be read. INCENTIVIZED uses the incentivized
     * placement; VIDEO and STATIC use the interstitial one, provided configuration.isValid accepts
     * that placement. Any other type returns null.
     */
    @Override
    public final PmnInfo getPmnInfo(Constants.CreativeType creativeType) {
        refreshUserToken();
        if (TextUtils.isEmpty(userToken)){
            return null;
        }

        if (creativeType.equals(Constants.CreativeType.INCENTIVIZED) && configuration.isValid(incentivizedPlacement)) {
            return new PmnInfo(getAdapterName(), creativeType, sdkKey, incentivizedPlacement, userToken);
        }
        else if ((creativeType.equals(Constants.CreativeType.VIDEO) || creativeType.equals(Constants.CreativeType.STATIC)) && configuration.isValid(interstitialPlacement)) {
            return new PmnInfo(getAdapterName(), creativeType, sdkKey, interstitialPlacement, userToken);
        }
        else {
            return null;
        }
    }

    /**
     * Asks Tapjoy only while the token is still null. A thrown error is swallowed and leaves it
     * null, so the next call tries again.
     */
    private void refreshUserToken() {
        if (userToken == null) {
            try {
                userToken = Tapjoy.getUserToken();
            } catch (Throwable throwable) {}
        }
    }

    /**
     * VIDEO and STATIC share the interstitial placement name; other types give null.
     */
    @Override
    public final String getPlacementName(Constants.CreativeType creativeType) {
        if (creativeType.equals(Constants.CreativeType.VIDEO) || creativeType.equals(Constants.CreativeType.STATIC)) {
            return interstitialPlacement;
        }
        else if (creativeType.equals(Constants.CreativeType.INCENTIVIZED)) {
            return incentivizedPlacement;
        }
        else {
            return null;
        }
    }

    /**
     * Only a cached TapjoyAd that carries a programmatic response counts as fill. Ads from a plain
     * fetch and ads from other adapters report false.
     */
    @Override
    public final boolean hasFill(FetchRequest adRequest) {
        CachedAd cachedAd;

        if ((cachedAd = getCachedAd(adRequest)) != null && cachedAd instanceof TapjoyAd) {
            return (((TapjoyAd) cachedAd).adResponse != null);
        }

        return false;
    }

    /**
     * A TapjoyAd is priced by its own getPrice; any other cached ad, or none, falls back to the
     * base class.
     */
    @Override
    public final Double getPrice(FetchRequest adRequest) {
        CachedAd cachedAd;
        if ((cachedAd = getCachedAd(adRequest)) != null && cachedAd instanceof TapjoyAd) {
            return ((TapjoyAd) cachedAd).getPrice();
        }
        else {
            return super.getPrice(adRequest);
        }
    }

    /**
     * A TapjoyAd without a programmatic response is treated as empty, which is the opposite of the
     * hasFill test.
     */
    @Override
    protected final boolean isEmptyAd(CachedAd cachedAd) {
        if (cachedAd != null && cachedAd instanceof TapjoyAd) {
            return (((TapjoyAd) cachedAd).adResponse == null);
        }

        return super.isEmptyAd(cachedAd);
    }

    /**
     * Uses the same test as hasFill: a loaded TapjoyAd must carry a programmatic response.
     */
    @Override
    protected final boolean isLoaded(FetchRequest adRequest) {
        CachedAd cachedAd;

        if ((cachedAd = getCachedAd(adRequest)) != null && cachedAd instanceof TapjoyAd) {
            return (((TapjoyAd) cachedAd).adResponse != null);
        }

        return false;
    }

    /**
     * Wraps a placement whose content is ready, together with the AdDisplay owned by the listener
     * that fetched it. The listener's callbacks, not show, complete that AdDisplay's events.
     */
    private final class TapjoyAd implements CachedAd {
        final TJPlacement placement;
        private final AdDisplay adListenerState;
        protected final ExchangeAdResponseProgrammatic adResponse;

        TapjoyAd(TJPlacement placement, AdDisplay adListenerState, ExchangeAdResponseProgrammatic adResponse) {
            this.placement = placement;
            this.adListenerState = adListenerState;
            this.adResponse = adResponse;
        }

        @Override
        public final void setClickHandler(CachedAd.ClickHandler clickHandler) {
            // No op
        }

        @Override
        public final AdDisplay show(GroupController groupController, DisplayOptions options, FetchRequest request) {

            // showContent runs on executorService, and availability is checked again when the task
            // runs. If content has gone by then, nothing is shown and this path sets no AdDisplay
            // event.
            executorService.submit(new Runnable() {
                public final void run() {
                    if (placement != null && placement.isContentAvailable()) {
                        placement.showContent();
                    }
                }
            });
            // The show is logged as soon as the task is submitted, before Tapjoy reports that
            // content appeared.
            if (adResponse != null) {
                logShow(getPlacementName(Constants.CreativeType.VIDEO), adResponse.getContent(), true);
            }

            return adListenerState;
        }

        /**
         * Double.MAX_VALUE ranks an ad with a programmatic response above any other price; without
         * one, the price is 0.0.
         */
        public final Double getPrice() {
            if (adResponse != null) {
                return Double.MAX_VALUE;
            }
            else {
                return 0.0;
            }
        }
    }

    /**
     * Handles the result of Tapjoy.connect started in initialize; startFuture is completed by one
     * of its two methods.
     */
    private final class ConnectListener implements TJConnectListener {
        public final void onConnectSuccess() {
            logEvent("initialized");

            // Tapjoy receives the current activity first. The Runnable registered with contextRef
            // then repeats this on executorService, so Tapjoy keeps the activity that contextRef
            // holds.
            Tapjoy.setActivity(contextRef.activity);

            startFuture.set(FetchResult.SUCCESS);

            contextRef.addActivityListener(new Runnable() {
                public final void run() {
                    Tapjoy.setActivity(contextRef.activity);
                }
            }, executorService);

            // The user token can usually be read once connected, so it is cached early for
            // getPmnInfo.
            refreshUserToken();
        }
        /**
         * Completes startFuture exceptionally, so startup waiting on it sees the failure.
         */
        public final void onConnectFailure() {
            startFuture.setException(new Exception("Tapjoy SDK connection failed."));
        }
    }

    /**
     * Resolves one fetch future. A successful request that has content does nothing here and waits
     * for onContentReady to deliver the ad.
     */
    private final class InterstitialListener implements TJPlacementListener {
        private final ExchangeAdResponseProgrammatic adResponse;
        private final AdDisplay adListenerState = new AdDisplay(false);
        private final SettableFuture<FetchResult> requestCallback;

        private InterstitialListener(SettableFuture<FetchResult> requestCallback, ExchangeAdResponseProgrammatic adResponse) {
            this.requestCallback = requestCallback;
            this.adResponse = adResponse;
        }
        /**
         * A request that succeeds with no content ends the fetch as NO_FILL.
         */
        public final void onRequestSuccess(TJPlacement placement) {
            if (!placement.isContentAvailable()) {
                requestCallback.set(new FetchResult(new FetchFailure(Constants.FetchFailureReason.NO_FILL, "No content available")));
            }
        }
        /**
         * Failures map to UNKNOWN with Tapjoy's message; for a programmatic fetch, both a failed
         * fetch and its reason are logged.
         */
        public final void onRequestFailure(TJPlacement placement, TJError error) {
            requestCallback.set(new FetchResult(new FetchFailure(Constants.FetchFailureReason.UNKNOWN, error.message)));

            if (adResponse != null) {
                logFetch(getPlacementName(Constants.CreativeType.VIDEO), adResponse.getContent(), false);
                logFetchFailure(getPlacementName(Constants.CreativeType.VIDEO), adResponse.getContent(), error.message);
            }
        }
        /**
         * Ready content becomes a TapjoyAd that shares this listener's AdDisplay, so later show
         * and dismiss events reach the caller of show.
         */
        public final void onContentReady(TJPlacement placement) {
            logEvent("available");
            requestCallback.set(new FetchResult(new TapjoyAd(placement, adListenerState, adResponse)));

            if (adResponse != null) {
                logFetch(getPlacementName(Constants.CreativeType.VIDEO), adResponse.getContent(), true);
            }
        }
        /**
         * Marks the display as successful and, for a programmatic ad, reports the impression.
         */
        public final void onContentShow(TJPlacement placement) {
            logEvent("show");
            adListenerState.displayEvent.set(DisplayResult.SUCCESS);

            if (adResponse != null) {
                Logger.debug("TapjoyAdapter: reporting PMN impression");
                reportImpression(adResponse);
            }
        }
        /**
         * Dismissal completes both the close and finish events of the shared AdDisplay.
         */
        public final void onContentDismiss(TJPlacement placement) {
            logEvent("dismiss");

            adListenerState.closeEvent.set(true);
            adListenerState.finishEvent.set(true);
        }

        /**
         * Purchase and reward action requests are ignored for interstitials.
         */
        public final void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {}
        public final void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {}
    }

    /**
     * Works like InterstitialListener, and also acts as Tapjoy's video listener while its ad is on
     * screen, so video completion can set rewardEarned.
     */
    private final class IncentivizedListener implements TJPlacementListener, TJVideoListener {

        private final SettableFuture<FetchResult> requestCallback;
        private final ExchangeAdResponseProgrammatic adResponse;
        private final AdDisplay adListenerState = new AdDisplay(false);
        private boolean rewardEarned = false;

        private IncentivizedListener(SettableFuture<FetchResult> requestCallback, ExchangeAdResponseProgrammatic adResponse) {
            this.requestCallback = requestCallback;
            this.adResponse = adResponse;
        }

        /**
         * An empty successful request resolves as NO_FILL and, for a programmatic fetch, logs it
         * as a failed fetch.
         */
        public final void onRequestSuccess(TJPlacement placement) {
            if (!placement.isContentAvailable()) {
                requestCallback.set(new FetchResult(new FetchFailure(Constants.FetchFailureReason.NO_FILL, "No content available")));
                if (adResponse != null) {
                    Logger.debug("TapjoyAdapter: onRequestSuccess (NO CONTENT) called. PMN = " + adResponse);
                    logFetch(getPlacementName(Constants.CreativeType.VIDEO), adResponse.getContent(), false);
                    logFetchFailure(getPlacementName(Constants.CreativeType.VIDEO), adResponse.getContent(), "No content");
                }
            }
        }
        /**
         * Maps failure to UNKNOWN with Tapjoy's message and logs a programmatic fetch as failed.
         */
        public final void onRequestFailure(TJPlacement placement, TJError error) {
            requestCallback.set(new FetchResult(new FetchFailure(Constants.FetchFailureReason.UNKNOWN, error.message)));

            Logger.debug("TapjoyAdapter: onRequestFailure called. PMN = " + adResponse);
            if (adResponse != null) {
                logFetch(getPlacementName(Constants.CreativeType.VIDEO), adResponse.getContent(), false);
                logFetchFailure(getPlacementName(Constants.CreativeType.VIDEO), adResponse.getContent(), error.message);
            }
        }
        /**
         * Delivers a TapjoyAd sharing this listener's AdDisplay and logs a successful programmatic
         * fetch.
         */
        public final void onContentReady(TJPlacement placement) {
            logEvent("available");
            requestCallback.set(new FetchResult(new TapjoyAd(placement, adListenerState, adResponse)));
            Logger.debug("TapjoyAdapter: onContentReady called. PMN = " + adResponse);

            if (adResponse != null) {
                logFetch(getPlacementName(Constants.CreativeType.INCENTIVIZED), adResponse.getContent(), true);
            }
        }
        public final void onContentShow(TJPlacement placement) {
            // Tapjoy.setVideoListener takes a single listener, so this is registered at show time
            // and its video callbacks go to the ad being shown.
            Tapjoy.setVideoListener(this);

            logEvent("show");
            adListenerState.displayEvent.set(DisplayResult.SUCCESS);

            if (adResponse != null) {
                Logger.debug("TapjoyAdapter: reporting PMN impression");
                reportImpression(adResponse);
            }
        }
        public final void onContentDismiss(TJPlacement placement) {
            // Unregistered on dismiss, so a later video's callbacks cannot reach this finished ad.
            Tapjoy.setVideoListener(null);

            // Record whether the reward was earned or not and reset it for the next show
            logEvent(rewardEarned ? "incentivized_result_complete" : "incentivized_result_incomplete");

            // Carries the reward outcome: a completed video gives true, and an early dismiss gives
            // false. The flag is then reset, so a later dismiss starts from false.
            adListenerState.incentiveEvent.set(rewardEarned);
            rewardEarned = false;

            logEvent("dismiss");

            adListenerState.closeEvent.set(true);
            adListenerState.finishEvent.set(true);
        }

        /**
         * Purchase and reward action requests are ignored; the reward comes only from
         * onVideoComplete.
         */
        public final void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {}
        public final void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {}

        // TJVideoListener
        public void onVideoStart() {}
        /**
         * A video error is reported through the fetch future rather than the AdDisplay.
         */
        public void onVideoError(int i) { requestCallback.set(new FetchResult(new FetchFailure(Constants.FetchFailureReason.UNKNOWN, "Video error"))); }
        /**
         * Set here and read in onContentDismiss to fill incentiveEvent.
         */
        public void onVideoComplete() { rewardEarned = true; }
    }
}
