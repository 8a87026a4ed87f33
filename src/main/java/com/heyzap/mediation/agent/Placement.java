package com.heyzap.mediation.agent;

import com.heyzap.common.models.FetchRequest;
import com.heyzap.mediation.waterfall.Waterfall;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One fetch of an ad unit and tag: its waterfall once loaded, the config's thresholds and the
 * entries already tried.
 */
public final class Placement {

    public final FetchRequest request;
    public final Thresholds thresholds;
    public final List<Waterfall.Entry> attempted = new ArrayList<>();
    public Waterfall waterfall;
    public AdAgent agent;
    private final int exchangeTimeout;

    public Placement(final FetchRequest request, final JSONObject config) {
        this.request = request;
        JSONObject json = config.optJSONObject("thresholds");
        this.thresholds = new Thresholds(json != null ? json : new JSONObject());
        this.exchangeTimeout = config.optInt("exchange_timeout", 10);
    }

    /**
     * In seconds.
     */
    public final int getExchangeTimeout() {
        return exchangeTimeout;
    }

    public static final class Thresholds {

        /**
         * How many started networks must be available before no more are started.
         */
        public final int minimumAvailable;
        /**
         * Above zero, the waterfall walk does not stop early once enough networks are ready.
         */
        public final int minimumWait;

        Thresholds(final JSONObject json) {
            this.minimumAvailable = json.optInt("minimum_available", 1);
            this.minimumWait = json.optInt("minimum_wait", 0);
        }

    }

}
