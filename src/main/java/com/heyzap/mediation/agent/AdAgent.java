/*
 * Runs ad fetching for one placement in two phases. In the first phase it loads the waterfall if
 * needed and starts the PMN networks once. It then starts waterfall adapters one at a time until
 * an entry is available now or nothing is left, and this completes fetchResult. In the second
 * phase, once fetchResult completes and waterfallReady is set, it picks the exchange entry for the
 * placement's creative type. It then either reports a PMN network that already has fill or fetches
 * from the exchange adapter, and publishes the outcome on exchangeResult. relyingOn collects the
 * entries whose ads the agent depends on. activeLoad, checkedCount and retired are shared by
 * startFetching and the listener callbacks that run on the executor.
 */
package com.heyzap.mediation.agent;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.heyzap.common.concurrency.FutureUtils;
import com.heyzap.common.concurrency.ListenableTask;
import com.heyzap.common.concurrency.ObservableFuture;
import com.heyzap.common.concurrency.SettableFuture;
import com.heyzap.common.models.FetchOptions;
import com.heyzap.common.models.FetchRequest;
import com.heyzap.common.models.FetchResult;
import com.heyzap.exchange.ExchangeCachedAd;
import com.heyzap.internal.Constants;
import com.heyzap.internal.Constants.AdUnit;
import com.heyzap.internal.Constants.CreativeType;
import com.heyzap.internal.Logger;
import com.heyzap.internal.SimpleSet;
import com.heyzap.internal.ValueProvider;
import com.heyzap.mediation.adapter.AdapterDeclaration;
import com.heyzap.mediation.adapter.ads.CachedAd;
import com.heyzap.mediation.pmn.PmnAdapter;
import com.heyzap.mediation.pmn.PmnInfo;
import com.heyzap.mediation.policy.ExchangePolicy;
import com.heyzap.mediation.registry.AdapterRegistry;
import com.heyzap.mediation.waterfall.Waterfall;
import com.heyzap.mediation.waterfall.WaterfallLoader;
import com.heyzap.sdk.exchange.ExchangeAdapter;
import com.heyzap.sdk.ads.ExchangeAdResponseProgrammatic;
import com.heyzap.sdk.ads.PMNAd;
import com.heyzap.sdk.fetch.FetchConfigurator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.heyzap.internal.Constants.AuctionType.CROSS_PROMO;
import static com.heyzap.internal.Constants.AuctionType.MONETIZATION;
import static com.heyzap.internal.Constants.CreativeType.VIDEO;

/**
 * The constructor links the agent, its AgentLog and the Placement to each other, so each can reach
 * the others through its agent field.
 */
public final class AdAgent {


    /**
     * Outcome of a fetch phase, tagged with the agent that produced it. A success carries the
     * winning network and score; a failure carries only an error message.
     */
    public static final class Result {

        public final CreativeType creativeType;
        public final String name;
        public final double score;
        public final String error;
        public final AdAgent owner;

        /**
         * Success form. error stays null, which is the only thing isSuccess checks.
         */
        private Result(final CreativeType creativeType, final String name, final double score, final AdAgent owner) {
            this.creativeType = creativeType;
            this.name = name;
            this.score = score;
            this.error = null;
            this.owner = owner;
        }

        /**
         * Failure form. It uses creative type UNKNOWN, name "unknown" and score 0, so the exchange
         * phase never sees a real winner from it.
         */
        private Result(final String error, final AdAgent owner) {
            this.creativeType = CreativeType.UNKNOWN;
            this.name = "unknown";
            this.score = 0;
            this.error = error;
            this.owner = owner;
        }

        public boolean isSuccess() {
            return error == null;
        }

    }

    /**
     * One waterfall entry paired with its adapter and the fetch options to start it with.
     * startAdapter only treats a successful fetch as available now when startable is true.
     */
    public static final class Candidate {

        public final AdapterDeclaration adapter;
        public final Waterfall.Entry config;
        public final FetchOptions fetch;
        public final boolean startable;

        public Candidate(final AdapterDeclaration adapter, final Waterfall.Entry config, final FetchOptions fetch, final boolean startable) {
            this.adapter = adapter;
            this.config = config;
            this.fetch = fetch;
            this.startable = startable;
        }

    }

    final ExchangeFetcher.Factory exchangeFactory;
    final Placement placement;
    private final ExchangePolicy policy;
    final ValueProvider<FetchConfigurator> requestProvider;
    final AdapterRegistry adapterRegistry;
    private final WaterfallLoader waterfallLoader;

    /**
     * Set with the placement once a loaded waterfall has been assigned to it. The exchange phase
     * waits on this before it reads placement.waterfall.
     */
    public final SettableFuture<Placement> waterfallReady = SettableFuture.create();

    /**
     * Completed by the waterfall phase, either with the first entry found available now or with
     * null when nothing is left to start. startFetching passes it to FutureUtils.withTimeout using
     * the placement's exchange timeout in seconds.
     */
    private final SettableFuture<Result> fetchResult = SettableFuture.create();
    /**
     * Final outcome of the exchange phase. If it completes without a successful Result while
     * relyingOn is empty, the constructor's listener retires the agent.
     */
    public final SettableFuture<Result> exchangeResult = SettableFuture.create();

    final AgentLog agentLog;

    private final ListenableTask.Listener taskListener;
    final ScheduledExecutorService executor;
    /**
     * Sum of the load values of adapters that have been started but have not finished.
     * startFetching starts nothing while this is above zero, so at most one waterfall candidate
     * runs at a time.
     */
    int activeLoad = 0;
    /**
     * Number of leading waterfall entries that findNextToStart has already walked. Entries below
     * this index count as checked and are never returned as candidates again.
     */
    private int checkedCount = 0;
    /**
     * Once true, startFetching starts no more adapters and the exchange phase fails with "retired"
     * instead of fetching.
     */
    public boolean retired = false;
    /**
     * Waterfall entries whose ads this agent depends on. addRelyingOn keeps them unique by network
     * and creative type.
     */
    public List<Waterfall.Entry> relyingOn = new ArrayList<>();
    /**
     * PMN adapters started by startPmnNetworks. findNextToStart skips them, and the exchange
     * request lists their PmnInfo.
     */
    List<PmnAdapter> pmnAdapters = new ArrayList<>();
    /**
     * Ensures startPmnNetworks runs once per agent, and only after a waterfall exists.
     */
    private boolean pmnNetworksStarted = false;

    /**
     * Package-private. The retire listener is registered here, before any fetch can start, so even
     * an early exchangeResult failure is seen.
     */
    AdAgent(@NonNull final Placement placement, final ExchangePolicy policy, final ValueProvider<FetchConfigurator> requestProvider,
                    final AdapterRegistry adapterRegistry, final WaterfallLoader waterfallLoader, final ListenableTask.Listener taskListener,
                    final ExchangeFetcher.Factory exchangeFactory, final ScheduledExecutorService executor) {

        this.placement = placement;
        this.policy = policy;
        this.requestProvider = requestProvider;
        this.adapterRegistry = adapterRegistry;
        this.waterfallLoader = waterfallLoader;
        this.taskListener = taskListener;
        this.executor = executor;
        this.exchangeFactory = exchangeFactory;

        this.agentLog = new AgentLog(placement.request);
        agentLog.agent = this;
        placement.agent = this;
        agentLog.log("new agent created " + placement.request);

        // Retire the agent when the exchange yields no ad and no network is relied on
        exchangeResult.addListener(new SettableFuture.Listener() {
            @Override
            public void onComplete(final Object value, final Throwable error) {
                // A null value counts as failure, just like a Result whose error is set.
                Result result = (Result) value;
                boolean success = (result != null && result.isSuccess());
                if (!success && relyingOn.isEmpty()) {
                    retire();
                }
            }
        }, executor);
    }

    /**
     * compareAndSet in startFetching lets only the first call register the exchange-phase
     * listeners and the timeout. Later re-entries, after the waterfall loads or an adapter fails,
     * skip that block.
     */
    private AtomicBoolean started = new AtomicBoolean(false);

    /**
     * Drives the waterfall phase. It is called once from outside and re-entered after the
     * waterfall loads and after each adapter that fails. Each call starts at most one candidate,
     * or completes fetchResult with null when no candidate remains and none is running.
     */
    public final void startFetching() {
        final AdAgent self = this;

        agentLog.log("go");

        // Build the exchange fetcher upfront, but on trigger
        if (started.compareAndSet(false, true)){
            // Exchange phase. It runs only after fetchResult completes and then waterfallReady
            // completes. winner is the first entry found available now, or null.
            fetchResult.addListener(new SettableFuture.Listener() {
                @Override
                public void onComplete(final Object value, final Throwable error) {
                    final Result winner = (Result) value;

                    waterfallReady.addListener(new SettableFuture.Listener() {
                        @Override
                        public void onComplete(final Object value, final Throwable error) {

                            // With no winner, the auction is sent a null winner name and a score
                            // of 0.
                            double finalScore = 0d;
                            String finalWinner = null;
                            if (winner != null) {
                                finalScore = winner.score;
                                finalWinner = winner.name;
                            }
                            // Uses the placement's own request, not currentRequest, so an
                            // interstitial always asks the exchange for STATIC.
                            final CreativeType ct = creativeTypeFor(placement.request);

                            if (!retired) {
                                agentLog.log("fetchExchange called with winner: " + finalWinner + " ct: " + ct + " score: " + finalScore);

                                final double score = finalScore;
                                final String winnerName = finalWinner;
                                // Look for the exchange adapter
                                Waterfall.Entry exchangeConfig = null;
                                // Only the first exchange entry whose creative type equals ct is
                                // used. Its timeout later bounds the exchange fetch.
                                for (Waterfall.Entry entry : placement.waterfall.entries) {
                                    if ("heyzap_exchange".equals(entry.network) && ct == entry.creativeType) {
                                        exchangeConfig = entry;
                                        break;
                                    }
                                }
                                if (exchangeConfig == null) {
                                    agentLog.log("fetchExchange - skipping, no exchange config found for " + ct);
                                    // Failing here with relyingOn still empty makes the
                                    // constructor's listener retire the agent.
                                    exchangeResult.set(new Result("Exchange adapter not found in the waterfall", self));
                                    return;
                                }
                                final Waterfall.Entry exchangeConfigFinal = exchangeConfig;

                                // Compile list of known PMN networks for the exchange request
                                List<PmnInfo> knownPMNs = new ArrayList<>();
                                // PMN adapters with no PmnInfo for ct are left out of the
                                // auction's known list.
                                for (final PmnAdapter pmnAdapter : pmnAdapters) {
                                    final PmnInfo pmnInfo = pmnAdapter.getPmnInfo(ct);
                                    if (pmnInfo != null) {
                                        knownPMNs.add(pmnInfo);
                                    }
                                }

                                // Prefer the first PMN network of this creative type that already has a fill
                                int startedNetworkIndex = -1;
                                // The loop stops at the first index with fill. Example: with
                                // entries [A video, P1 PMN static without fill, P2 PMN static with
                                // fill] and ct STATIC, index 1 is tested and skipped, and
                                // startedNetworkIndex becomes 2.
                                for (int i = 0, len = self.placement.waterfall.entries.size(); i < len && startedNetworkIndex == -1; i++) {
                                    Waterfall.Entry pmnAdapterConfig = self.placement.waterfall.entries.get(i);
                                    AdapterDeclaration pmnAdapterDeclaration = self.adapterRegistry.getAdapter(pmnAdapterConfig.network);
                                    if (pmnAdapterConfig.creativeType == ct && pmnAdapterDeclaration instanceof PmnAdapter) {
                                        PmnAdapter pmnAdapter = (PmnAdapter) pmnAdapterDeclaration;
                                        boolean hasFill = pmnAdapter.hasFill(currentRequest());
                                        agentLog.log("fetchExchange found a PMN hasFill? (" + hasFill + ") network adapter: " + pmnAdapterConfig.network + '[' + pmnAdapterConfig.creativeType + "," + self.placement.request.tag + ']');
                                        if (hasFill) {
                                            startedNetworkIndex = i;
                                        }
                                    }
                                }
                                // A PMN network that already has fill is relied on and reported as
                                // the result under its own network name. The exchange is not
                                // asked, but the waterfall winner's score is kept.
                                if (startedNetworkIndex != -1) {
                                    final Waterfall.Entry config = self.placement.waterfall.entries.get(startedNetworkIndex);
                                    self.addRelyingOn(config);

                                    exchangeResult.set(new Result(ct, config.network, score, self));
                                    return;
                                }

                                // Start fetching ad from exchange adapter
                                FetchOptions.Builder exchangeFetchBuilder = FetchOptions.builder("heyzap_exchange", ct, MONETIZATION)
                                        .withAuction(winnerName, knownPMNs);
                                // The tag limits the exchange fetch to this placement's request.
                                // alwaysFetch is set on the builder before build.
                                exchangeFetchBuilder.tags = SimpleSet.of(new String[]{self.placement.request.tag});
                                exchangeFetchBuilder.alwaysFetch = true;
                                FetchOptions exchangeFetch = exchangeFetchBuilder.build();
                                FetchOptions eopts = requestProvider.get().configureOptions(exchangeFetch);
                                // score and winner are written onto the options returned by
                                // configureOptions, so those options carry the waterfall winner
                                // whatever the configurator set.
                                eopts.score = score;
                                eopts.winner = winnerName;

                                // The registry entry under the exchange name is cast to
                                // ExchangeAdapter. A null entry ends the phase with an integration
                                // error.
                                final ExchangeAdapter exchangeAdapter = (ExchangeAdapter) adapterRegistry.getAdapter("heyzap_exchange");
                                if (exchangeAdapter == null) {
                                    exchangeResult.set(new Result("Exchange adapter not properly integrated", self));
                                    return;
                                }

                                agentLog.log("fetchExchange calling exchangeAdapter.start");

                                // Start the exchange adapter and wait for its fetch, bounded by the waterfall timeout
                                exchangeAdapter.start(eopts);
                                ObservableFuture exchangeFuture = exchangeAdapter.fetch(eopts);

                                // This timeout is in milliseconds and comes from the exchange
                                // waterfall entry. The trigger timeout on fetchResult is in
                                // seconds.
                                final SettableFuture<FetchResult> fetchFuture = FutureUtils.withTimeout(exchangeFuture, executor, exchangeConfigFinal.timeout, TimeUnit.MILLISECONDS);
                                fetchFuture.addListener(new SettableFuture.Listener() {
                                    @Override
                                    public void onComplete(final Object value, final Throwable error) {
                                        FetchResult exchangeFetchResult = (FetchResult) value;
                                        agentLog.log("fetchFuture Completed with result - " + exchangeFetchResult + " and error - " + error);
                                        boolean success = false;
                                        // Only a present FetchResult with success set counts. A
                                        // timeout or a failed future leaves success false, and
                                        // error, when present, gives the message.
                                        if (exchangeFetchResult != null && exchangeFetchResult.success) {
                                            // exchange ad was fetched successfully
                                            // check if there was an PMN ad in the response
                                            boolean pmnSuccess = processPmnExchangeAd(exchangeAdapter, ct);
                                            if (!pmnSuccess) {
                                                addRelyingOn(exchangeConfigFinal);
                                            }
                                            success = true;
                                        }
                                        agentLog.log("fetchExchange finished: " + winnerName + " ct: " + ct + " score: " + score + " " + (success ? "success" : ("failed: " + error + "")));
                                        // A success is named after the exchange entry's network
                                        // even when a PMN network filled the ad.
                                        Result result = success ?
                                                new Result(ct, exchangeConfigFinal.network, score, self) :
                                                (error != null ? new Result("Exchange request was unsuccessful - " + error.getMessage(), self)
                                                        : new Result("Exchange request was unsuccessful because of unknown reasons", self));
                                        exchangeResult.set(result);
                                        if (!success) {
                                            agentLog.log("No luck fetching an ad (" + ct + ")...");
                                        }
                                    }
                                }, executor);
                            } else {
                                // A retired agent still completes exchangeResult, so listeners
                                // waiting on it are not left pending.
                                exchangeResult.set(new Result("Exchange adapter is retired", self));
                            }
                        }
                    }, self.executor);
                }
            }, self.executor);

            self.agentLog.log("prepareExchangeFetchTrigger - setting timeout for " + self.placement.getExchangeTimeout() + " seconds");
            // The return value is not kept; the timeout applies to fetchResult as
            // FutureUtils.withTimeout handles it.
            FutureUtils.withTimeout(fetchResult, executor, self.placement.getExchangeTimeout(), TimeUnit.SECONDS);
        }

        // With no waterfall yet, nothing can be chosen. startFetching re-enters once a waterfall
        // arrives; without one the fetch fails.
        if (placement.waterfall == null) {
            // startFetching returns here and re-enters from the loader listener once the waterfall
            // arrives. Because started is already true, the exchange listeners are not registered
            // a second time.
            agentLog.log("go - fetching waterfall");
            waterfallLoader.load().addListener(new SettableFuture.Listener() {
                @Override
                public void onComplete(final Object value, final Throwable error) {
                    Waterfall w = (Waterfall) value;
                    if (w != null) {
                        placement.waterfall = w;
                        waterfallReady.set(placement);
                        startFetching();
                    } else {
                        // Without a waterfall the exchange phase cannot pick an entry, so the
                        // outcome is reported directly as a failure.
                        exchangeResult.set(new Result("No waterfall for this placement", self));
                    }
                }
            }, executor);
            return;
        }

        agentLog.log("go - waterfall available");
        // The retired check comes after waterfall loading, so a retired agent can still load and
        // store its waterfall.
        if (retired) {
            agentLog.log("go - agent retired, returning");
            return;
        }
        // A candidate is still running. Its completion re-enters startFetching or completes
        // fetchResult.
        if (activeLoad > 0) {
            agentLog.log("go - already at max load of 1 - wait");
            return;
        }

        // now comes from configureRequest with true and may drop VIDEO for interstitials. later
        // comes from configureRequest with false and is used to start PMN networks.
        FetchRequest now = currentRequest();
        FetchRequest later = laterRequest();

        if (!pmnNetworksStarted) {
            startPmnNetworks(later);
            pmnNetworksStarted = true;
        }

        agentLog.log("go - finding next to start");
        // The candidate is started without a callback. Its completion either reports the entry
        // available now or records it as attempted and calls startFetching again.
        final Candidate nextCandidate = findNextToStart(now, later);
        if (nextCandidate != null) {
            agentLog.log("go - starting next: " + nextCandidate.config.network + ", " + nextCandidate.config.creativeType);
            startAdapter(nextCandidate, null);

        } else {
            if (activeLoad == 0) {
                // nothing left to start or wait for:
                // trigger fetchResult w/ null result
                agentLog.log("No more networks to start, and no more networks to wait for. Issue exchange request immediately");
                // A null result means there is no waterfall winner, so the exchange auction runs
                // with score 0.
                fetchResult.set(null);
            } else {
                agentLog.log("go - already at max load of 1 - wait");
            }
        }

    }

    /**
     * Walks every waterfall entry whose creative type is in later.creativeTypes. For each PMN
     * adapter that has PmnInfo, it records the adapter once and starts its network if the adapter
     * is not started. The PmnInfo lookup uses creativeTypeFor(later), not the entry's own type.
     */
    private void startPmnNetworks(final FetchRequest later) {
        for (int i = 0, len = placement.waterfall.entries.size(); i < len; i++) {
            Waterfall.Entry networkConfig = placement.waterfall.entries.get(i);
            if (later.creativeTypes.contains(networkConfig.creativeType)) {
                AdapterDeclaration adapter = adapterRegistry.getAdapter(networkConfig.network);
                if (adapter instanceof PmnAdapter) {
                    agentLog.log("startPMNNetworksIfNeeded found a PMN network adapter: " + networkConfig.network +
                            '[' + networkConfig.creativeType + ']');

                    PmnAdapter pmnAdapter = (PmnAdapter) adapter;
                    PmnInfo pmnInfo = pmnAdapter.getPmnInfo(creativeTypeFor(later));
                    if (pmnInfo != null) {
                        agentLog.log("startPMNNetworksIfNeeded found PMN info: " + pmnInfo.toString() +
                                " for creative/network: " + networkConfig.network + '[' + networkConfig.creativeType + ']');

                        // Start the PMN network
                        agentLog.log("startPMNNetworksIfNeeded starting PMN adapter: " + networkConfig.network);

                        // Adapters are compared by List.contains, so two entries for the same PMN
                        // adapter add it only once.
                        if (!pmnAdapters.contains(pmnAdapter)) {
                            pmnAdapters.add(pmnAdapter);
                        }
                        if (!adapter.isStarted()) {
                            pmnAdapter.startNetwork();
                        }

                    } else {
                        agentLog.log("no PMN info for creative/network: " + networkConfig.network +
                                '[' + creativeTypeFor(later) + ']');
                    }
                }
            }
        }
    }

    /**
     * Starts every waterfall entry matching the name and creative type, since the loop does not
     * stop at the first match. Each is started with alwaysFetch and startable set, and a
     * successful fetch adds its entry to relyingOn. If the registry has no adapter for the name,
     * nothing is started.
     */
    final void startNetworkFor(final String name, final CreativeType creativeType) {
        // find the corresponding declaration and waterfall item

        AdapterDeclaration adapter = adapterRegistry.getAdapter(name);
        for (int i = 0, len = placement.waterfall.entries.size(); i < len; i++) {
            Waterfall.Entry config = placement.waterfall.entries.get(i);
            if (name.equals(config.network) && creativeType == config.creativeType) {
                if (adapter != null) {
                    // The auction type comes from the waterfall entry, unlike findNextToStart,
                    // which derives it from the adapter name.
                    FetchOptions.Builder fetchBuilder = FetchOptions.builder(adapter.getCanonicalName(), creativeType, config.getAuctionType());
                    fetchBuilder.alwaysFetch = true;
                    FetchOptions fetch = fetchBuilder.build();
                    startAdapter(new Candidate(adapter, config, fetch, true), new StartCallback() {
                        @Override
                        public void onStartFinished(final Candidate candidate, final boolean success) {
                            if (success) {
                                addRelyingOn(candidate.config);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Takes the first creative type in the ad unit's set, so for other units the result follows
     * that set's iteration order. INTERSTITIAL is always mapped to STATIC.
     */
    final CreativeType creativeTypeFor(@NonNull final FetchRequest request) {
        CreativeType ct = request.adUnit.creativeTypes().iterator().next();
        if (request.adUnit == AdUnit.INTERSTITIAL) {
            ct = CreativeType.STATIC;
        }
        agentLog.log("getCreativeTypeForExchange returning: " + ct);
        return ct;
    }

    /**
     * Walks the waterfall in order. Entries that are already started and available are counted and
     * reported through onFoundAvailableNow. The first unchecked, unstarted, startable entry is
     * returned while fewer than minimumAvailable entries are available. PMN adapters, exchange
     * adapters and unknown networks are skipped, and null means nothing to start.
     */
    @Nullable
    private Candidate findNextToStart(final FetchRequest now, final FetchRequest later) {

        agentLog.log("findNextToStart in: " + placement.request + " now: " + now + " later: " + later);

        int availableCount = 0;
        for (int i = 0, len = placement.waterfall.entries.size(); i < len; i++) {
            Waterfall.Entry config = placement.waterfall.entries.get(i);

            boolean checked = false;
            // checkedCount is advanced even for entries that are later skipped. Example: a first
            // call that returns the entry at index 1 leaves checkedCount at 2, so the next call
            // treats indices 0 and 1 as checked and can only return index 2 or later.
            if (checkedCount > i) {
                checked = true;
            }
            if (!checked) {
                checkedCount++;
            }
            // Each availability test uses the now request narrowed to this entry through
            // FetchRequest.forEntry.
            FetchRequest input = FetchRequest.forEntry(now, config).build();
            agentLog.log("findNextToStart - testing availability: " + config.network + ", " + config.creativeType + " cts: " + input.creativeTypes);
            AdapterDeclaration adapter = adapterRegistry.getAdapter(config.network);

            if (pmnAdapters.contains(adapter)) {
                agentLog.log("findNextToStart - skipped PMN network adapter: " + config.network);
                continue;
            }

            if (adapter == null || adapter instanceof ExchangeAdapter) {
                continue;
            }
            boolean canStart = adapter.canStart(input);
            boolean available = adapter.isAvailable(input);

            // An adapter whose canonical name ends in "cross_promo" uses the CROSS_PROMO auction;
            // every other adapter uses MONETIZATION.
            final Constants.AuctionType auctionType = adapter.getCanonicalName().endsWith("cross_promo") ?
                    CROSS_PROMO : MONETIZATION;
            FetchOptions.Builder optsBuilder = FetchOptions.builder(adapter.getCanonicalName(), config.creativeType, auctionType);
            optsBuilder.tags = SimpleSet.of(new String[]{input.tag});
            FetchOptions opts = optsBuilder.build();
            // isStartedFor is checked against options tagged with this request's tag, so a start
            // for another placement tag does not count here.
            if (adapter.isStartedFor(opts))  {
                if (available) {
                    availableCount++;
                    agentLog.log("findNextToStart - +1 available now: " + config.network + ", " + config.creativeType);
                    onFoundAvailableNow(config);
                }
            } else {
                if ((!checked)) {
                    // availableCount only covers entries walked so far. Example: with
                    // minimumAvailable 1, once one earlier started entry is available, no later
                    // unstarted entry is returned.
                    boolean enoughRelying = (placement.thresholds.minimumAvailable <= availableCount);
                    if (canStart && !enoughRelying) {
                        return new Candidate(adapter, config, opts, canStart);
                    }
                }
            }

            // Returns early only when no minimum wait is configured. Example: with minimumWait 0
            // and minimumAvailable 1, the first started and available entry ends the walk right
            // after onFoundAvailableNow reports it.
            if (0 >= placement.thresholds.minimumWait && availableCount >= placement.thresholds.minimumAvailable) {
                agentLog.log("findNextToStart - enough networks ready for fetch");
                return null;
            }
        }
        return null;
    }

    /**
     * Uses a linear scan and matches by creative type identity and network name equality. An item
     * or config with a null field never matches, so such a config is appended even if an equal one
     * exists.
     */
    final void addRelyingOn(final Waterfall.Entry config) {
        boolean contains = false;
        for (int i =0 , len = relyingOn.size(); i < len && !contains; i++) {
            Waterfall.Entry item = relyingOn.get(i);
            if (item != null && item.creativeType != null && item.network != null && config != null && config.creativeType != null && config.network != null) {
                if (item.creativeType == config.creativeType && item.network.equals(config.network)) {
                    contains = true;
                }
            }
        }
        if (!contains) {
            Logger.debug(this + " adding relyingOn for " + config);
            relyingOn.add(config);
        }
    }

    /**
     * Called once when a started adapter's fetch completes, before its load is released.
     */
    interface StartCallback {
        void onStartFinished(Candidate params, boolean result);
    }

    /**
     * The load is reserved at once on the caller's thread, so a re-entrant startFetching sees
     * activeLoad above zero before the task runs.
     */
    private void startAdapter(@NonNull final Candidate candidate, final StartCallback callback) {
        activeLoad += candidate.config.load;

        agentLog.log("start called for adapter: " + candidate.adapter.getCanonicalName() + '[' + candidate.fetch.creativeType + ']');
        new ListenableTask(taskListener, executor) {
            @Override
            public final void execute() {
                // Options are configured when the task executes, through the current provider, and
                // not when the candidate was built.
                FetchOptions opts = requestProvider.get().configureOptions(candidate.fetch);
                agentLog.log("start calling adapter start: " + candidate.adapter.getCanonicalName() + '[' + candidate.fetch.creativeType + ']' + " fo = " + opts);
                candidate.adapter.start(opts);
                // The fetch is bounded by the entry's timeout in milliseconds.
                final SettableFuture<FetchResult> future = FutureUtils.withTimeout(candidate.adapter.fetch(opts), executor, candidate.config.timeout, TimeUnit.MILLISECONDS);
                future.addListener(new SettableFuture.Listener() {
                    @Override
                    public void onComplete(final Object value, final Throwable error) {
                        boolean success = false;
                        FetchResult result = null;
                        try {
                            // The future is already complete here. An InterruptedException or
                            // ExecutionException leaves success false and result null.
                            result = future.get();
                            success = result.success;
                        } catch (InterruptedException | ExecutionException e) {
                        }

                        agentLog.log("start - " + candidate.adapter.getCanonicalName() + " " + candidate.config.creativeType + " " + (success ? "success: " : "failure: ") + result);
                        if (callback != null){
                            callback.onStartFinished(candidate, success);
                        }
                        // The load is released before deciding the next step, so the startFetching
                        // call below can start the next candidate.
                        activeLoad -= candidate.config.load;
                        // Counts as available now only when the fetch succeeded, the candidate is
                        // startable and no error was reported. Any other outcome records the entry
                        // in placement.attempted and moves on to the next candidate.
                        if (success && candidate.startable && error == null) {
                            onFoundAvailableNow(candidate.config);
                        } else {
                            placement.attempted.add(candidate.config);
                            startFetching();
                        }
                    }
                }, executor);
            }
        }.run();
    }

    /**
     * The first entry reported wins. Once fetchResult is done, later calls do nothing, including
     * not adding the entry to relyingOn.
     */
    private void onFoundAvailableNow(final Waterfall.Entry config) {
        if (!fetchResult.isDone()) {
            addRelyingOn(config);
            agentLog.log("onFoundAvailableNow - called for " + config.network + " [" + config.creativeType + "]");
            fetchResult.set(new Result(config.creativeType, config.network, config.score, this));
        }
    }

    /**
     * Removes VIDEO from the configured request for interstitials when the policy disallows this
     * waterfall's id or the waterfall has video disabled. It changes the creativeTypes set of the
     * request returned by configureRequest.
     */
    final FetchRequest currentRequest() {
        FetchRequest request = requestProvider.get().configureRequest(placement.request, true);
        if (placement.request.adUnit == AdUnit.INTERSTITIAL &&
                (!policy.allows(placement.waterfall.id) || !placement.waterfall.videoEnabled)) {
            request.creativeTypes.remove(VIDEO);
        }
        return request;
    }

    /**
     * The false flag is what separates this request from currentRequest in configureRequest.
     */
    private FetchRequest laterRequest() {
        return requestProvider.get().configureRequest(placement.request, false);
    }

    /**
     * Only sets the flag. Adapters already started and pending fetches carry on, and startFetching
     * and the exchange phase read the flag.
     */
    public final void retire() {
        agentLog.log("retiring agent (" + this + ")...");
        retired = true;
    }

    /**
     * True only when a relied-on entry matches both the name and the creative type, and its
     * adapter is available for both the now and the later request. Availability is computed for
     * each entry before the name and type are compared.
     */
    final boolean hasAvailableFor(final String name, final CreativeType creativeType) {
        for (Waterfall.Entry config : relyingOn) {
            AdapterDeclaration adapter = adapterRegistry.getAdapter(config.network);
            boolean availableNow = adapter.isAvailable(currentRequest());
            boolean availableLater = adapter.isAvailable(laterRequest());
            boolean available = availableNow && availableLater;
            if (creativeType == config.creativeType && name.equals(config.network) && available) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when the exchange's cached ad is an ExchangeCachedAd, the PMN adapter
     * named in its content exists, and that adapter fills the response. In that case it also
     * starts the network through startNetworkFor.
     */
    private boolean processPmnExchangeAd(final ExchangeAdapter exchangeAdapter, final CreativeType ct) {
        FetchRequest opts = requestProvider.get().configureRequest(placement.request, false);
        // Rebuilds the later request so it holds one creative type, from creativeTypeFor. For an
        // interstitial that is STATIC, matching the type the exchange was asked for.
        opts = new FetchRequest(opts.adUnit, opts.tag, opts.context, opts.options, SimpleSet.of(new CreativeType[]{creativeTypeFor(opts)}));
        CachedAd cachedAd = exchangeAdapter.getCachedAd(opts);
        if (cachedAd != null && cachedAd instanceof ExchangeCachedAd) {
            agentLog.log("processPMNExchangeAd cachedAd = " + cachedAd);
            ExchangeAdResponseProgrammatic exchangeAdResponse = ((ExchangeCachedAd) cachedAd).response;
            final PMNAd pmnAd = exchangeAdResponse.getContent();
            // The cached ad is removed from the exchange before the fill attempt, so it is gone
            // even when no PMN adapter takes it or the fill fails.
            exchangeAdapter.removeCachedAd(cachedAd);
            AdapterDeclaration adapter = adapterRegistry.getAdapter(pmnAd.pmnId);
            if (adapter instanceof PmnAdapter) {
                PmnAdapter pmnAdapter = (PmnAdapter) adapter;
                // try to fill it with adapter
                boolean success = pmnAdapter.fillResponse(ct, exchangeAdResponse);

                if (success) {
                    agentLog.log("processPMNExchangeAd success for network: "
                            + pmnAd.pmnId + " [" + ct + "]");
                    startNetworkFor(pmnAd.pmnId, ct);
                    return true;
                } else {
                    agentLog.log("fillPMNResponse failed for network: "
                            + pmnAd.pmnId + " [" + ct + "]");
                }
            } else {
                agentLog.log("processPMNExchangeAd cannot find PMN adapter for " + pmnAd.pmnId);
            }
        }
        return false;
    }


}
