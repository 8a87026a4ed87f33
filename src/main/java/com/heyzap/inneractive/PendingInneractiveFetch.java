/*
 * Holds back an exchange fetch until the config manager reports it is ready. ConfigListener builds
 * its InneractiveFetch.FetchTask at construction from the creative type, publisher id, view mode,
 * price, test flag, bid id and networks, and starts it only in onConfigReady. getFetchTask exposes
 * that same task to callers. The FetchCallback passed in goes into the task, and each callback
 * creates its own future.
 */
package com.heyzap.inneractive;

import com.fyber.inneractive.sdk.config.IAConfigManager;
import com.heyzap.common.concurrency.SettableFuture;
import com.heyzap.internal.Constants.CreativeType;
import com.heyzap.internal.ContextReference;
import com.heyzap.mediation.pmn.PmnInfo;
import com.heyzap.sdk.ads.ExchangeAdResponseInneractive;
import com.heyzap.sdk.ads.HeyzapAds;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

/**
 * An exchange fetch asked for before the SDK's config is ready, sent once it is.
 */
public final class PendingInneractiveFetch {

    private PendingInneractiveFetch() {
    }

    /** Holds the fetch's future, whether the request is sent at once or later. */
    public static final class FetchCallback {

        /**
         * Created with the callback, so the future exists before any task has run.
         */
        final SettableFuture<ExchangeAdResponseInneractive> future = SettableFuture.create();

        public FetchCallback(final Executor executor) {
        }

    }

    public static final class ConfigListener implements IAConfigManager.Listener {

        private final InneractiveFetch.FetchTask fetchTask;

        public ConfigListener(final FetchCallback callback, final ContextReference contextRef, final CreativeType creativeType,
                final String publisherId, final HeyzapAds.BannerOptions options, final int adViewMode, final double price,
                final boolean testMode, final String bidId, final List<PmnInfo> networks,
                final ScheduledExecutorService scheduledExecutorService, final Executor executorService) {
            // The request is built here, when the listener is made, so it keeps these values even
            // if the config becomes ready much later; only starting waits.
            fetchTask = new InneractiveFetch.FetchTask(callback,
                    InneractiveFetch.request(creativeType, publisherId, 0, adViewMode, price, testMode, bidId, networks),
                    scheduledExecutorService, executorService);
        }

        /**
         * Returns the same task instance that onConfigReady starts.
         */
        public static InneractiveFetch.FetchTask getFetchTask(final ConfigListener listener) {
            return listener.fetchTask;
        }

        @Override
        public final void onConfigReady() {
            // Calls start on the one task each time the config manager calls this method.
            fetchTask.start();
        }

    }

}
