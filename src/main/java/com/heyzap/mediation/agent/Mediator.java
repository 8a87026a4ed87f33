/*
 * Drives placements from fetch to show. fetch waits for running and then for the config, builds an
 * AdAgent keyed by ad unit and tag, and after the agent's exchange result polls until a network it
 * relies on holds an ad, then calls onAvailable or onFailedToFetch. display picks the available
 * adapter with the highest price among those networks, takes its cached ad out and wires the ad's
 * events to the unit's status listener and the incentive listener. The agents map is only touched
 * in code handed to the executor. pause replaces running and resume completes it, holding back new
 * fetches in between.
 */
package com.heyzap.mediation.agent;

import com.heyzap.common.concurrency.ListenableTask;
import com.heyzap.common.concurrency.ObservableFuture;
import com.heyzap.common.concurrency.SettableFuture;
import com.heyzap.common.models.AdDisplay;
import com.heyzap.common.models.FetchRequest;
import com.heyzap.internal.APIClient;
import com.heyzap.internal.Constants.AdUnit;
import com.heyzap.internal.Constants.CreativeType;
import com.heyzap.internal.ContextReference;
import com.heyzap.internal.Logger;
import com.heyzap.internal.SimpleSet;
import com.heyzap.internal.Utils;
import com.heyzap.internal.ValueProvider;
import com.heyzap.mediation.DisplayOptions;
import com.heyzap.mediation.adapter.AdapterBase;
import com.heyzap.mediation.adapter.ads.CachedAd;
import com.heyzap.mediation.display.GroupController;
import com.heyzap.mediation.policy.ExchangePolicy;
import com.heyzap.mediation.registry.AdapterRegistry;
import com.heyzap.mediation.waterfall.Waterfall;
import com.heyzap.mediation.waterfall.WaterfallLoader;
import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.fetch.FetchConfigurator;

import org.json.JSONObject;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs the SDK's placements: one AdAgent per ad unit and tag, all on one executor. It tells each
 * ad unit's status listener what its fetches and shows did.
 */
public final class Mediator {

    public final AdapterRegistry registry;
    public final ContextReference contextRef;
    public final ScheduledExecutorService executor;
    /**
     * The mediation config, once the server has answered.
     */
    public final SettableFuture<JSONObject> config;
    public final Map<AdUnit, HeyzapAds.OnStatusListener> statusListeners = new EnumMap<>(AdUnit.class);
    public volatile HeyzapAds.OnIncentiveResultListener incentiveListener;
    /**
     * With it, an ad is hidden once it finished rather than once it closed.
     */
    public volatile boolean slowClose = false;
    /**
     * True while an ad this mediator showed is on screen.
     */
    public volatile boolean onScreen = false;
    /**
     * At 100 ms apart, 100 checks give a network about 10 seconds to come to hold the ad it won.
     */
    private static final int AVAILABLE_CHECKS = 100;
    /**
     * Keyed by "unit/tag", e.g. "BANNER/default". A new fetch for the same key replaces the agent,
     * and display removes it when it shows.
     */
    private final Map<String, AdAgent> agents = new HashMap<>();
    private final FetchConfigurator configurator = new FetchConfigurator();
    /**
     * Done while expensive work may run; fetches wait for it.
     */
    private volatile SettableFuture<Boolean> running = SettableFuture.create();

    public Mediator(final AdapterRegistry registry, final ContextReference contextRef, final SettableFuture<JSONObject> config, final ScheduledExecutorService executor) {
        this.registry = registry;
        this.contextRef = contextRef;
        this.config = config;
        this.executor = executor;
        // Starts out done, so fetches made before any pause go ahead at once.
        running.set(true);
    }

    /**
     * A fresh, undone future is swapped in only if the current one is done. Repeated pauses
     * therefore keep one future, and every fetch queued on it waits for the same resume.
     */
    public final synchronized void pause() {
        if (running.isDone()) {
            running = SettableFuture.create();
        }
    }

    public final void resume() {
        // Completes whichever future running holds at that moment, which releases the fetches
        // queued on it.
        running.set(true);
    }

    /**
     * Starts a new agent for the ad unit and tag once the config is there and work is not paused.
     */
    public final void fetch(final AdUnit adUnit, final String tag) {
        // A listener added while paused runs only after resume; the future's value is ignored.
        running.addListener(new ObservableFuture.Listener() {
            @Override
            public void onComplete(final Object value, final Throwable error) {
                // Nested so the config is waited for only once running is done. A failed config
                // reports onFailedToFetch and makes no agent.
                config.addListener(new ObservableFuture.Listener() {
                    @Override
                    public void onComplete(final Object value, final Throwable error) {
                        if (error != null) {
                            listener(adUnit).onFailedToFetch(tag);
                        } else {
                            startAgent(adUnit, tag, (JSONObject) value);
                        }
                    }
                }, executor);
            }
        }, executor);
    }

    private void startAgent(final AdUnit adUnit, final String tag, final JSONObject json) {
        // The request's creative types come from the ad unit, e.g. INTERSTITIAL asks for STATIC
        // and VIDEO.
        FetchRequest request = new FetchRequest(adUnit, tag, contextRef, null, adUnit.creativeTypes());
        // When the config has no "policy" object, optJSONObject passes null to ExchangePolicy.
        final AdAgent agent = new AdAgent(new Placement(request, json), new ExchangePolicy(json.optJSONObject("policy")),
                new ValueProvider<FetchConfigurator>() {
                    @Override
                    public FetchConfigurator get() {
                        return configurator;
                    }
                }, registry, new WaterfallLoader(config, adUnit, executor), new ListenableTask.Listener() {
                    @Override
                    public void onError(final ListenableTask task, final Throwable error) {
                        Logger.error("Mediation task failed", error);
                    }
                }, null, executor);
        // Stored before startFetching, so isAvailable and display can find the agent while it is
        // still fetching. An older agent under the same key leaves the map.
        agents.put(adUnit + "/" + tag, agent);
        agent.exchangeResult.addListener(new ObservableFuture.Listener() {
            @Override
            public void onComplete(final Object value, final Throwable error) {
                AdAgent.Result result = (AdAgent.Result) value;
                // A failed or empty exchange result gets 0 checks, so tell asks once and, with no
                // ad held, calls onFailedToFetch at once. A success allows up to 100 retries.
                tell(agent, adUnit, tag, result != null && result.isSuccess() ? AVAILABLE_CHECKS : 0);
            }
        }, executor);
        // Started only after the result listener is attached.
        agent.startFetching();
    }

    /**
     * A network the exchange won an ad for is relied on only once it has fetched that ad, so after
     * a successful exchange result the agent is asked again every 100 ms, AVAILABLE_CHECKS times.
     */
    private void tell(final AdAgent agent, final AdUnit adUnit, final String tag, final int checksLeft) {
        // An ad already held ends the wait at once, even with checks left.
        if (hasAvailable(agent)) {
            listener(adUnit).onAvailable(tag);
        } else if (checksLeft > 0) {
            // Each retry runs on the executor. Starting from checksLeft 3, the last answer comes
            // about 300 ms later: tell(2), tell(1), then tell(0) decides.
            executor.schedule(new Runnable() {
                @Override
                public void run() {
                    tell(agent, adUnit, tag, checksLeft - 1);
                }
            }, 100, TimeUnit.MILLISECONDS);
        } else {
            // Reached only when the last check fails, so each exchange result leads to exactly one
            // of onAvailable or onFailedToFetch.
            listener(adUnit).onFailedToFetch(tag);
        }
    }

    private boolean hasAvailable(final AdAgent agent) {
        // True as soon as one relied-on entry holds an ad; an agent that relies on no entry never
        // does.
        for (Waterfall.Entry entry : agent.relyingOn) {
            if (agent.hasAvailableFor(entry.network, entry.creativeType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the agent of the ad unit and tag, on the executor, whether a network it relies on holds
     * an ad.
     */
    public final boolean isAvailable(final AdUnit adUnit, final String tag) {
        try {
            // Run on the executor so the agents map is read where it is written; get blocks the
            // calling thread until that task has run.
            return executor.submit(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    AdAgent agent = agents.get(adUnit + "/" + tag);
                    return agent != null && hasAvailable(agent);
                }
            }).get();
        } catch (Exception e) {
            Logger.error("isAvailable failed", e);
            // Any failure, an interrupted wait included, reports no ad instead of throwing.
            return false;
        }
    }

    /**
     * Shows the highest priced available ad of the networks the agent relies on and turns the
     * show's events into the listener's calls. customInfo goes with the incentive result.
     */
    public final void display(final AdUnit adUnit, final String tag, final String customInfo) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                AdAgent agent = agents.get(adUnit + "/" + tag);
                AdapterBase best = null;
                FetchRequest bestRequest = null;
                // With no agent for the key the loop runs over nothing and the show fails below.
                for (Waterfall.Entry entry : agent != null ? agent.relyingOn : Collections.<Waterfall.Entry>emptyList()) {
                    AdapterBase adapter = registry.getAdapter(entry.network);
                    // One request per entry with that entry's creative type only, so availability
                    // and price are asked for just that type.
                    FetchRequest request = new FetchRequest(adUnit, tag, contextRef, null, SimpleSet.of(new CreativeType[]{entry.creativeType}));
                    // Only a strictly higher price replaces the best, so on a tie the earliest
                    // entry in relyingOn is kept; with prices 0.5, 0.8 and 0.8 the second entry
                    // wins.
                    if (adapter != null && adapter.isAvailable(request)
                            && (best == null || adapter.getPrice(request) > best.getPrice(bestRequest))) {
                        best = adapter;
                        bestRequest = request;
                    }
                }
                if (best == null) {
                    listener(adUnit).onFailedToShow(tag);
                    return;
                }
                // The agent is dropped before the show, so this unit and tag report no ad until a
                // new fetch starts another agent.
                agents.remove(adUnit + "/" + tag);
                CachedAd ad = best.getCachedAd(bestRequest);
                // Clears the ad's creative type from the adapter's cache and its fetches, so the
                // ad is not shown twice and that type can be fetched again.
                best.removeCachedAd(ad);
                // Set before show, so clicks made during the show reach the listener.
                ad.setClickHandler(new CachedAd.ClickHandler() {
                    @Override
                    public void onClick() {
                        listener(adUnit).onClick(tag);
                    }
                });
                // Each show gets a new GroupController and an empty DisplayOptions; report then
                // hooks the events of the returned display.
                report(adUnit, tag, customInfo, ad.show(new GroupController(), new DisplayOptions(), bestRequest));
            }
        });
    }

    private void report(final AdUnit adUnit, final String tag, final String customInfo, final AdDisplay display) {
        // Only video and incentivized units report audio start and finish; interstitials do not,
        // even with a video creative.
        final boolean audio = adUnit == AdUnit.VIDEO || adUnit == AdUnit.INCENTIVIZED;
        display.displayEvent.addListener(new ObservableFuture.Listener() {
            @Override
            public void onComplete(final Object value, final Throwable error) {
                // Set before the listener is called, so the listener already sees the ad as on
                // screen.
                onScreen = true;
                listener(adUnit).onShow(tag);
                if (audio) {
                    listener(adUnit).onAudioStarted();
                }
            }
        }, executor);
        (slowClose ? display.finishEvent : display.closeEvent).addListener(new ObservableFuture.Listener() {
            @Override
            public void onComplete(final Object value, final Throwable error) {
                // slowClose was read once when the listener was attached, so a change made during
                // the show does not affect this ad.
                onScreen = false;
                listener(adUnit).onHide(tag);
                if (audio) {
                    listener(adUnit).onAudioFinished();
                }
            }
        }, executor);
        display.displayFailure.addListener(new ObservableFuture.Listener() {
            @Override
            public void onComplete(final Object value, final Throwable error) {
                // A failed display clears onScreen but calls neither onHide nor onAudioFinished.
                onScreen = false;
                listener(adUnit).onFailedToShow(tag);
            }
        }, executor);
        display.incentiveEvent.addListener(new ObservableFuture.Listener() {
            @Override
            public void onComplete(final Object value, final Throwable error) {
                // Any value other than Boolean.TRUE, null included, counts as incomplete.
                boolean complete = Boolean.TRUE.equals(value);
                HeyzapAds.OnIncentiveResultListener listener = incentiveListener;
                if (listener != null) {
                    if (complete) {
                        listener.onComplete(tag);
                    } else {
                        listener.onIncomplete(tag);
                    }
                }
                // The report is posted even when no incentive listener is set.
                APIClient.post("/incentive", Utils.json("publisher_id", HeyzapAds.publisherId, "tag", tag, "complete", complete, "custom_info", customInfo));
            }
        }, executor);
    }

    private HeyzapAds.OnStatusListener listener(final AdUnit adUnit) {
        HeyzapAds.OnStatusListener listener = statusListeners.get(adUnit);
        // Callers never get null, so status callbacks need no null check.
        return listener != null ? listener : NO_LISTENER;
    }

    /**
     * Every method does nothing; listener() returns it for an ad unit that has no listener.
     */
    public static final HeyzapAds.OnStatusListener NO_LISTENER = new HeyzapAds.OnStatusListener() {
        public void onShow(final String tag) {}
        public void onClick(final String tag) {}
        public void onHide(final String tag) {}
        public void onFailedToShow(final String tag) {}
        public void onAvailable(final String tag) {}
        public void onFailedToFetch(final String tag) {}
        public void onAudioStarted() {}
        public void onAudioFinished() {}
    };

}
