/*
 * Turns the pending config future into a future of one ad unit's Waterfall. load registers a
 * listener on the config, and on the given executor that listener picks the ad unit's entry out of
 * the config's waterfalls object. Each call to load registers a new listener and returns a new
 * future. That future is always set with a Waterfall or with null, never with an exception.
 */
package com.heyzap.mediation.waterfall;

import com.heyzap.common.concurrency.ObservableFuture;
import com.heyzap.common.concurrency.SettableFuture;
import com.heyzap.internal.Constants.AdUnit;
import com.heyzap.internal.Logger;

import org.json.JSONObject;

import java.util.Locale;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Gives an ad unit's waterfall out of the mediation config once the config has arrived, or null
 * without one.
 */
public final class WaterfallLoader {

    private final ObservableFuture<JSONObject> config;
    private final AdUnit adUnit;
    private final ScheduledExecutorService executor;

    public WaterfallLoader(final ObservableFuture<JSONObject> config, final AdUnit adUnit, final ScheduledExecutorService executor) {
        this.config = config;
        this.adUnit = adUnit;
        this.executor = executor;
    }

    public final SettableFuture<Waterfall> load() {
        final SettableFuture<Waterfall> result = SettableFuture.create();
        config.addListener(new ObservableFuture.Listener() {
            @Override
            public void onComplete(final Object value, final Throwable error) {
                // A null value, or a config lacking the section, takes the null path below and any
                // error is only logged. The key is the ad unit's name in lower case, so BANNER
                // reads banner.
                JSONObject waterfalls = value != null ? ((JSONObject) value).optJSONObject("waterfalls") : null;
                JSONObject json = waterfalls != null ? waterfalls.optJSONObject(adUnit.name().toLowerCase(Locale.US)) : null;
                if (json != null) {
                    result.set(new Waterfall(json));
                    return;
                }
                Logger.debug("WaterfallLoader - no waterfall for " + adUnit + (error != null ? ": " + error : ""));
                result.set(null);
            }
        }, executor);
        return result;
    }

}
