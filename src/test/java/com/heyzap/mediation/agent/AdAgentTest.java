/*
 * Drives AdAgent over an interstitial waterfall built from a short string, using fake networks and
 * a fake exchange that record each fetch in a shared log. Each run registers the adapters and
 * hands the agent a config future that is already complete. It then starts fetching on the single
 * executor thread and waits for exchangeResult before returning the agent for checks. The tests
 * cover the order of network fetches, the winner and score the exchange receives, a missing
 * exchange entry or waterfall, and PMN networks that either claim fill or are served through the
 * exchange's programmatic answer.
 */
package com.heyzap.mediation.agent;

import static org.junit.Assert.*;

import com.heyzap.common.concurrency.SettableFuture;
import com.heyzap.common.models.*;
import com.heyzap.exchange.ExchangeCachedAd;
import com.heyzap.internal.Constants.*;
import com.heyzap.internal.ContextReference;
import com.heyzap.mediation.*;
import com.heyzap.mediation.adapter.*;
import com.heyzap.mediation.adapter.ads.CachedAd;
import com.heyzap.mediation.banner.BannerRequest;
import com.heyzap.mediation.display.GroupController;
import com.heyzap.mediation.pmn.*;
import com.heyzap.mediation.policy.ExchangePolicy;
import com.heyzap.mediation.registry.AdapterRegistry;
import com.heyzap.mediation.waterfall.WaterfallLoader;
import com.heyzap.sdk.ads.*;
import com.heyzap.sdk.exchange.ExchangeAdapter;
import com.heyzap.sdk.fetch.FetchConfigurator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;
import java.util.concurrent.*;

@RunWith(RobolectricTestRunner.class)
public class AdAgentTest {

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Fetches append from the executor thread while the test thread reads. The log spans every run
     * in one test, so tests with two runs check the combined sequence.
     */
    private final List<String> log = new CopyOnWriteArrayList<>();

    /** A network that answers ok, fail or never; pmn ones take part in exchange requests. */
    private class Net extends AdapterBase implements PmnAdapter {
        final String name, outcome;
        boolean pmn, fill;
        Net(final String name, final String outcome) { this.name = name; this.outcome = outcome; }
        public Boolean isSdkAvailable() { return true; }
        public String getNetworkName() { return name; }
        public String getSdkVersion() { return "1"; }
        public String getAdapterName() { return name; }
        public EnumSet<AdUnit> getSupportedAdUnits() { return EnumSet.allOf(AdUnit.class); }
        public EnumSet<AdUnit> getConfiguredAdUnits() { return getSupportedAdUnits(); }
        public EnumSet<AdUnit> getAdUnitsFor(final CreativeType type) { return getSupportedAdUnits(); }
        public List<String> getRequiredPermissions() { return null; }
        public List<String> getRequiredActivities() { return null; }
        public void setGdprConsent(final int level) {}
        protected void initialize() { startFuture.set(FetchResult.SUCCESS); }
        protected SettableFuture<FetchResult> fetchAd(final FetchOptions options) {
            // The +pmn suffix marks a fetch made while programmaticResponses is not empty.
            log.add(name + (programmaticResponses.isEmpty() ? "" : "+pmn"));
            SettableFuture<FetchResult> result = SettableFuture.create();
            // "never" leaves the future unset, so only the agent's exchange timeout can move past
            // this network.
            if (!outcome.equals("never")) {
                result.set(outcome.equals("ok") ? new FetchResult(ad(null)) : new FetchResult(new FetchFailure(FetchFailureReason.NO_FILL, "none")));
            }
            return result;
        }
        /**
         * Only networks with pmn set describe themselves for exchange requests; the others return
         * null.
         */
        public PmnInfo getPmnInfo(final CreativeType type) { return pmn ? new PmnInfo(name, type, "app", "p", "token") : null; }
        public boolean hasFill(final FetchRequest request) { return fill; }
        public String getPlacementName(final CreativeType type) { return "p"; }
    }

    /** The exchange: a programmatic answer for the first PMN network named, else its own ad. */
    private class Exchange extends ExchangeAdapter<Object> {
        protected boolean canShow(final CachedAd ad) { return true; }
        public List<String> getRequiredActivities() { return null; }
        public AdDisplay loadBanner(final BannerRequest b, final MediationRequest m, final FetchRequest f, final MarketplaceMetadata mm) { return null; }
        protected SettableFuture<FetchResult> fetchAd(final FetchOptions options) {
            // Logs the winner and score the agent passed in; for example, "exchange b 2.0" after b
            // fills at score 2.
            log.add("exchange " + options.winner + " " + options.score);
            SettableFuture<FetchResult> result = SettableFuture.create();
            // With no PMN networks in the options the exchange serves its own plain ad; otherwise
            // it answers with a programmatic ad naming the first network listed.
            result.set(new FetchResult(ad(options.networks.isEmpty() ? null
                    : new ExchangeAdResponseProgrammatic(new PMNAd(options.networks.get(0).network), "{}"))));
            return result;
        }
    }

    /** A plain ad, or for a response an exchange ad that a PMN network is to serve. */
    private static CachedAd ad(final ExchangeAdResponseProgrammatic response) {
        // The anonymous ExchangeCachedAd carries the programmatic response that tells the agent
        // which PMN network is to serve it.
        return response == null ? new Ad() : new ExchangeCachedAd(response) {
            public void setClickHandler(final ClickHandler handler) {}
            public AdDisplay show(final GroupController g, final DisplayOptions o, final FetchRequest r) { return null; }
        };
    }

    private static class Ad implements CachedAd {
        public void setClickHandler(final ClickHandler handler) {}
        public AdDisplay show(final GroupController g, final DisplayOptions o, final FetchRequest r) { return new AdDisplay(); }
    }

    private AdAgent run(final String entries, final int exchangeTimeout, final AdapterBase... adapters) throws Exception {
        AdapterRegistry registry = new AdapterRegistry();
        ContextReference context = new ContextReference();
        for (AdapterBase adapter : adapters) {
            adapter.configure(context, new AdapterConfiguration(null), executor);
            registry.register(adapter);
        }
        // Each "name score" pair becomes one static waterfall entry, and the trailing comma is
        // stripped. For example, "a 3 b 2" gives {network: a, creative_type: static, score:
        // 3},{network: b, creative_type: static, score: 2}. The regex takes one digit, so scores
        // must be single digits. A null string gives an empty config with no waterfall.
        JSONObject config = new JSONObject(entries == null ? "{}" : "{exchange_timeout: " + exchangeTimeout + ", waterfalls: {interstitial: {id: w, entries: ["
                + entries.replaceAll("(\\w+) (\\d)", "{network: $1, creative_type: static, score: $2},").replaceAll(",$", "") + "]}}}");
        SettableFuture<JSONObject> ready = SettableFuture.create();
        ready.set(config);
        FetchConfigurator configurator = new FetchConfigurator();
        // The error handler fails the test on any task error reported by the agent.
        AdAgent agent = new AdAgent(new Placement(new FetchRequest(AdUnit.INTERSTITIAL, "t", context, null, AdUnit.INTERSTITIAL.creativeTypes()), config),
                new ExchangePolicy(null), () -> configurator, registry, new WaterfallLoader(ready, AdUnit.INTERSTITIAL, executor),
                (task, error) -> fail(error.toString()), null, executor);
        executor.execute(agent::startFetching);
        // exchangeResult is awaited for up to 5 s. The 100 ms sleep then lets later work, such as
        // a PMN network's fetch, reach the log.
        agent.exchangeResult.get(5, TimeUnit.SECONDS);
        Thread.sleep(100);
        return agent;
    }

    @Test
    public void startsNetworksOneAtATimeUntilOneWins() throws Exception {
        // Network a fails and b fills, so c is never started, and the exchange receives b with its
        // score of 2 as the winner.
        AdAgent agent = run("a 3 b 2 c 1 heyzap_exchange 0", 10, new Net("a", "fail"), new Net("b", "ok"), new Net("c", "ok"), new Exchange());
        assertEquals(Arrays.asList("a", "b", "exchange b 2.0"), log);
        assertTrue(agent.exchangeResult.get().isSuccess());
        assertEquals(2.0, agent.exchangeResult.get().score, 0);
    }

    @Test
    public void exchangeRunsWithoutWinnerWhenNothingIsLeftOrInTime() throws Exception {
        run("heyzap_exchange 0", 10, new Exchange());
        // With a 1 ms exchange timeout, a network that never answers is passed over, and the
        // exchange runs with a null winner and a score of 0.
        run("a 3 heyzap_exchange 0", 1, new Net("a", "never"), new Exchange());
        assertEquals(Arrays.asList("exchange null 0.0", "a", "exchange null 0.0"), log);
    }

    @Test
    public void noExchangeEntryRetiresAnAgentRelyingOnNothing() throws Exception {
        // A waterfall without a heyzap_exchange entry ends with this error, and the agent retires.
        AdAgent agent = run("a 3", 10, new Net("a", "fail"), new Exchange());
        assertEquals("Exchange adapter not found in the waterfall", agent.exchangeResult.get().error);
        assertTrue(agent.retired);
    }

    @Test
    public void noWaterfallFailsTheFetch() throws Exception {
        // A null entry string yields a config with no waterfalls, so the fetch cannot succeed.
        AdAgent agent = run(null, 10, new Exchange());
        assertFalse(agent.exchangeResult.get().isSuccess());
        assertTrue(agent.retired);
    }

    @Test
    public void pmnFillIsReliedOnAndPmnAnswersAreHandedToTheNetwork() throws Exception {
        Net filled = new Net("p", "ok");
        filled.pmn = filled.fill = true;
        // A PMN network that claims fill is chosen without any fetch, so nothing is logged.
        AdAgent agent = run("p 5 heyzap_exchange 0", 10, filled, new Exchange());
        assertEquals("p", agent.exchangeResult.get().name);
        assertTrue(log.isEmpty());

        Net pmn = new Net("q", "ok");
        pmn.pmn = true;
        // Without fill, the exchange runs first and names q in its programmatic answer. Then q is
        // fetched with those responses, and the agent records that it relies on q.
        agent = run("q 5 heyzap_exchange 0", 10, pmn, new Exchange());
        assertEquals(Arrays.asList("exchange null 0.0", "q+pmn"), log);
        assertEquals("q", agent.relyingOn.get(0).network);
    }

}
