/*
 * Builds one exchange request as JSON and sends it on the given executor through FetchTask, which
 * completes the callback's future. An answer with no network becomes a response rendered by the
 * exchange's own unit controller. An answer that names a network becomes a programmatic response
 * for that PMN network to serve. Each response gets an expiry scheduled from the answer's time to
 * live, and a failed request fails the future.
 */
package com.heyzap.inneractive;

import android.location.Location;

import com.fyber.inneractive.sdk.c.f;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.heyzap.common.concurrency.SettableFuture;
import com.heyzap.internal.Constants.CreativeType;
import com.heyzap.internal.ContextReference;
import com.heyzap.mediation.pmn.PmnInfo;
import com.heyzap.sdk.ads.ExchangeAdResponseInneractive;
import com.heyzap.sdk.ads.ExchangeAdResponseInneractiveUnitController;
import com.heyzap.sdk.ads.ExchangeAdResponseProgrammatic;
import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.PMNAd;

import static com.heyzap.internal.Utils.json;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Sends exchange requests; an answer becomes a response that expires after its time to live.
 */
public final class InneractiveFetch {

    private InneractiveFetch() {
    }

    public static FetchTask fetch(final PendingInneractiveFetch.FetchCallback callback, final ContextReference contextRef,
            final CreativeType creativeType, final String publisherId, final HeyzapAds.BannerOptions options,
            final int attempt, final int adViewMode, final double price, final boolean testMode, final String bidId,
            final List<PmnInfo> networks, final ScheduledExecutorService scheduledExecutorService, final Executor executorService) {
        // The request JSON is built on the calling thread, so the consent, demographic and
        // location values are those current at the call, not when the executor runs it.
        FetchTask task = new FetchTask(callback, request(creativeType, publisherId, attempt, adViewMode, price, testMode, bidId, networks),
                scheduledExecutorService, executorService);
        task.start();
        return task;
    }

    /**
     * The exchange request's parameters, all assembled here. price is the floor an answer must
     * beat; networks are the PMN networks the exchange may answer for.
     */
    static JSONObject request(final CreativeType creativeType, final String publisherId, final int attempt, final int adViewMode,
            final double price, final boolean testMode, final String bidId, final List<PmnInfo> networks) {
        // A null networks list sends an empty array under "networks", just as an empty list does.
        JSONArray pmns = new JSONArray();
        if (networks != null) {
            for (PmnInfo pmn : networks) {
                pmns.put(json("network", pmn.network, "app_id", pmn.appId, "placement", pmn.placement, "token", pmn.token));
            }
        }
        // The location is read once, so the null check and the coordinates use the same value; it
        // goes out as "latitude,longitude", or as null when there is no location.
        Location location = HeyzapAds.getLocation();
        return json("creative_type", creativeType.name(), "publisher_id", publisherId, "attempt", attempt, "ad_view_mode", adViewMode,
                "price_floor", price, "test_mode", testMode, "bid_id", bidId, "networks", pmns,
                "gdpr_consent", HeyzapAds.getGdprConsent(), "consent_data", new JSONObject(HeyzapAds.getGdprConsentData()),
                "demographics", new JSONObject(HeyzapAds.getDemographicInfo().toParams()),
                "location", location != null ? location.getLatitude() + "," + location.getLongitude() : null);
    }

    /** One exchange request, sent on the executor once started. */
    public static final class FetchTask implements InneractiveAdRequest.Listener {

        public final SettableFuture<ExchangeAdResponseInneractive> future;
        private final JSONObject request;
        private final ScheduledExecutorService scheduledExecutorService;
        private final Executor executorService;

        FetchTask(final PendingInneractiveFetch.FetchCallback callback, final JSONObject request,
                final ScheduledExecutorService scheduledExecutorService, final Executor executorService) {
            // The task shares the callback's future, so both see the same completion, and only the
            // first of answer and failure counts.
            this.future = callback.future;
            this.request = request;
            this.scheduledExecutorService = scheduledExecutorService;
            this.executorService = executorService;
        }

        final void start() {
            // The request runs on the executor, so start returns before any answer arrives.
            executorService.execute(() -> InneractiveAdRequest.request(request, this));
        }

        @Override
        public final void onAnswer(final f content) {
            // An answer with no network is rendered by the exchange itself; otherwise its id and
            // ext_data are packed into the programmatic response as a JSON string.
            final ExchangeAdResponseInneractive response = content.network == null ? new ExchangeAdResponseInneractiveUnitController(content)
                    : new ExchangeAdResponseProgrammatic(new PMNAd(content.network), json("id", content.id, "ext_data", content.extData).toString());
            // Expiry is scheduled before the future is set, so anyone waiting on the future gets a
            // response whose expiry is already pending; for example, a time to live of 30000 fires
            // expire 30 seconds later.
            scheduledExecutorService.schedule(response::expire, content.timeToLiveMillis, TimeUnit.MILLISECONDS);
            future.set(response);
        }

        @Override
        public final void onFailure(final InneractiveErrorCode errorCode) {
            // The error code becomes the message; FutureListener later unwraps this Exception from
            // the ExecutionException.
            future.setException(new Exception("Exchange request failed: " + errorCode));
        }

    }

}
