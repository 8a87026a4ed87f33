// Stand-in for the exchange SDK (not the real one): the exchange request, bidding a fixed BID of 5.0 (a higher price floor gets NO_FILL).
package com.fyber.inneractive.sdk.external;

import com.fyber.inneractive.sdk.c.f;
import com.fyber.inneractive.sdk.config.enums.UnitDisplayType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

public final class InneractiveAdRequest {

    public static final double BID = 5.0;
    public static final long TIME_TO_LIVE_MILLIS = 10 * 60 * 1000;

    /**
     * Answers an ad won for the first of "networks" (objects with "network" and "placement"), else
     * one of its own of "creative_type"; each lives TIME_TO_LIVE_MILLIS.
     */
    public static void request(final JSONObject request, final Listener listener) {
        if (request.optDouble("price_floor", 0) > BID) {
            listener.onFailure(InneractiveErrorCode.NO_FILL);
            return;
        }
        String id = UUID.randomUUID().toString();
        JSONArray networks = request.optJSONArray("networks");
        JSONObject pmn = networks != null ? networks.optJSONObject(0) : null;
        if (pmn != null) {
            listener.onAnswer(new f(id, pmn.optString("network"), "bid=" + BID + ";placement=" + pmn.optString("placement"), null, TIME_TO_LIVE_MILLIS));
            return;
        }
        String type = request.optString("creative_type");
        UnitDisplayType display = "INCENTIVIZED".equals(type) ? UnitDisplayType.REWARDED
                : "BANNER".equals(type) ? UnitDisplayType.BANNER : UnitDisplayType.INTERSTITIAL;
        listener.onAnswer(new f(id, null, null, display, TIME_TO_LIVE_MILLIS));
    }

    public interface Listener {
        void onAnswer(f content);

        void onFailure(InneractiveErrorCode errorCode);
    }
}
