package com.heyzap.mediation.adapter;

import com.heyzap.common.concurrency.ObservableFuture;
import com.heyzap.common.concurrency.SettableFuture;
import com.heyzap.common.models.FetchFailure;
import com.heyzap.common.models.FetchOptions;
import com.heyzap.common.models.FetchRequest;
import com.heyzap.common.models.FetchResult;
import com.heyzap.internal.APIClient;
import com.heyzap.internal.Constants;
import com.heyzap.internal.Constants.AdUnit;
import com.heyzap.internal.Constants.CreativeType;
import com.heyzap.internal.ContextReference;
import com.heyzap.internal.Logger;
import com.heyzap.internal.Utils;
import com.heyzap.mediation.adapter.ads.CachedAd;
import com.heyzap.mediation.core.errors.ConfigurationError;
import com.heyzap.sdk.ads.ExchangeAdResponseProgrammatic;
import com.heyzap.sdk.ads.HeyzapAds;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * What every network adapter shares: it starts the network once, runs its fetches and holds the
 * fetched ad of each creative type until it is shown.
 */
public abstract class AdapterBase implements AdapterDeclaration {

    /**
     * Reached by logEvent with the adapter's name and the event.
     */
    public static volatile HeyzapAds.NetworkCallbackListener networkCallbackListener;
    protected ContextReference contextRef;
    protected AdapterConfiguration configuration;
    protected ScheduledExecutorService executorService;
    protected ScheduledExecutorService scheduledExecutorService;
    /**
     * Completed by initialize, or failed when it throws a ConfigurationError.
     */
    protected final SettableFuture<FetchResult> startFuture = SettableFuture.create();
    /**
     * Exchange answers kept by fillResponse for the network's next fetch of that type.
     */
    protected final Map<CreativeType, ExchangeAdResponseProgrammatic> programmaticResponses = new ConcurrentHashMap<>();
    private final Map<CreativeType, SettableFuture<FetchResult>> fetches = new ConcurrentHashMap<>();
    private final Map<CreativeType, CachedAd> cachedAds = new ConcurrentHashMap<>();
    private final AtomicBoolean started = new AtomicBoolean(false);

    public final void configure(final ContextReference contextRef, final AdapterConfiguration configuration, final ScheduledExecutorService executor) {
        this.contextRef = contextRef;
        this.configuration = configuration;
        this.executorService = executor;
        this.scheduledExecutorService = executor;
    }

    public abstract Boolean isSdkAvailable();

    public abstract String getNetworkName();

    public abstract String getSdkVersion();

    public abstract String getAdapterName();

    public abstract EnumSet<AdUnit> getSupportedAdUnits();

    public abstract EnumSet<AdUnit> getConfiguredAdUnits();

    public abstract EnumSet<AdUnit> getAdUnitsFor(CreativeType creativeType);

    public abstract List<String> getRequiredPermissions();

    public abstract List<String> getRequiredActivities();

    /**
     * 1 consent given, 0 refused, -1 unknown.
     */
    public abstract void setGdprConsent(int level);

    /**
     * Starts the network and completes startFuture, at once or once the network answers.
     */
    protected abstract void initialize() throws ConfigurationError;

    protected abstract SettableFuture<FetchResult> fetchAd(FetchOptions options);

    public boolean isBidding() {
        return false;
    }

    public boolean isPreloadable() {
        return true;
    }

    protected boolean requiresActivity() {
        return false;
    }

    protected void onStop() {
    }

    public Double getPrice(final FetchRequest request) {
        return 0.0;
    }

    protected boolean isEmptyAd(final CachedAd cachedAd) {
        return cachedAd == null;
    }

    protected boolean isLoaded(final FetchRequest request) {
        return !isEmptyAd(getCachedAd(request));
    }

    @Override
    public final String getCanonicalName() {
        return getAdapterName();
    }

    @Override
    public final boolean canStart(final FetchRequest request) {
        if (!isSdkAvailable()) {
            return false;
        }
        for (CreativeType creativeType : request.creativeTypes) {
            for (AdUnit adUnit : getAdUnitsFor(creativeType)) {
                if (getConfiguredAdUnits().contains(adUnit)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final boolean isAvailable(final FetchRequest request) {
        return isLoaded(request);
    }

    @Override
    public final boolean isStarted() {
        return started.get();
    }

    /**
     * True once initialize has completed startFuture without an error.
     */
    public final boolean isInitialized() {
        try {
            return startFuture.isDone() && startFuture.get() != null;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public final boolean isStartedFor(final FetchOptions options) {
        return fetches.containsKey(options.creativeType);
    }

    @Override
    public final void start(final FetchOptions options) {
        startNetwork();
    }

    /**
     * Runs initialize once, on the executor.
     */
    public final void startNetwork() {
        if (!started.compareAndSet(false, true)) {
            return;
        }
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    initialize();
                } catch (ConfigurationError e) {
                    Logger.warn(getAdapterName() + " not started: " + e.getMessage());
                    startFuture.setException(e);
                }
            }
        });
    }

    /**
     * Fetches once the network has started. Unless alwaysFetch is set, a fetch of the same creative
     * type in flight or holding an ad is returned instead. A successful fetch caches its ad unless
     * that is empty and a loaded one is held; a failed one, timed out included, is forgotten so
     * that the type can be fetched again.
     */
    @Override
    public final SettableFuture<FetchResult> fetch(final FetchOptions options) {
        final CreativeType creativeType = options.creativeType;
        SettableFuture<FetchResult> existing = fetches.get(creativeType);
        if (existing != null && !options.alwaysFetch) {
            return existing;
        }
        final SettableFuture<FetchResult> result = SettableFuture.create();
        fetches.put(creativeType, result);
        result.addListener(new ObservableFuture.Listener() {
            @Override
            public void onComplete(final Object value, final Throwable error) {
                FetchResult fetchResult = (FetchResult) value;
                if (fetchResult != null && fetchResult.success) {
                    if (!isEmptyAd(fetchResult.ad) || isEmptyAd(cachedAds.get(creativeType))) {
                        cachedAds.put(creativeType, fetchResult.ad);
                    }
                } else {
                    fetches.remove(creativeType, result);
                }
            }
        }, executorService);
        startFuture.addListener(new ObservableFuture.Listener() {
            @Override
            public void onComplete(final Object value, final Throwable error) {
                if (error != null) {
                    result.set(new FetchResult(new FetchFailure(Constants.FetchFailureReason.CONFIGURATION_ERROR, String.valueOf(error.getMessage()))));
                    return;
                }
                fetchAd(options).addListener(result.forwarder(), executorService);
            }
        }, executorService);
        return result;
    }

    /**
     * The ad held for the first of the request's creative types that has one.
     */
    public final CachedAd getCachedAd(final FetchRequest request) {
        for (CreativeType creativeType : request.creativeTypes) {
            CachedAd ad = cachedAds.get(creativeType);
            if (ad != null) {
                return ad;
            }
        }
        return null;
    }

    public final void setCachedAd(final FetchRequest request, final CachedAd ad) {
        cachedAds.put(request.creativeTypes.iterator().next(), ad);
    }

    /**
     * Uses the ad up: its creative type holds nothing and may be fetched again.
     */
    public final void removeCachedAd(final CachedAd ad) {
        for (Map.Entry<CreativeType, CachedAd> entry : cachedAds.entrySet()) {
            if (entry.getValue() == ad) {
                cachedAds.remove(entry.getKey(), ad);
                fetches.remove(entry.getKey());
            }
        }
    }

    public final boolean fillResponse(final CreativeType creativeType, final ExchangeAdResponseProgrammatic response) {
        programmaticResponses.put(creativeType, response);
        return true;
    }

    protected final void logEvent(final String event) {
        Logger.debug(getAdapterName() + " event: " + event);
        HeyzapAds.NetworkCallbackListener listener = networkCallbackListener;
        if (listener != null) {
            listener.onNetworkCallback(getAdapterName(), event);
        }
    }

    protected final void logShow(final String placement, final Object content, final boolean success) {
        Logger.debug(getAdapterName() + " show " + placement + " (" + content + "): " + success);
    }

    protected final void logFetch(final String placement, final Object content, final boolean success) {
        Logger.debug(getAdapterName() + " fetch " + placement + " (" + content + "): " + success);
    }

    protected final void logFetchFailure(final String placement, final Object content, final String message) {
        Logger.debug(getAdapterName() + " fetch failed " + placement + " (" + content + "): " + message);
    }

    /**
     * Tells the SDK's server that the network showed an ad the exchange won for it.
     */
    protected final void reportImpression(final ExchangeAdResponseProgrammatic response) {
        APIClient.post("/impression", Utils.json("publisher_id", HeyzapAds.publisherId, "network", getAdapterName(), "ad", String.valueOf(response.getContent())));
    }

}
