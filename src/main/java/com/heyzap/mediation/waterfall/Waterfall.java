/*
 * Parses one waterfall's JSON into an id, a video flag and entries that keep the JSON array's
 * order. Each entry holds a network, a creative type, a score, a load count, a timeout and an
 * auction type. All parsing happens in the two constructors; afterwards only the entries list is
 * mutable.
 */
package com.heyzap.mediation.waterfall;

import com.heyzap.internal.Constants.AuctionType;
import com.heyzap.internal.Constants.CreativeType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An ad unit's networks in the order the mediation tries them.
 */
public final class Waterfall {

    public final String id;
    public final boolean videoEnabled;
    public final List<Entry> entries = new ArrayList<>();

    /**
     * Reads {"id", "video_enabled", "entries": [{"network", "creative_type", "score", "load",
     * "timeout" (milliseconds), "auction_type"}]}.
     */
    public Waterfall(final JSONObject json) {
        this.id = json.optString("id");
        // Video is allowed unless the JSON says false.
        this.videoEnabled = json.optBoolean("video_enabled", true);
        JSONArray items = json.optJSONArray("entries");
        // A missing entries array gives a waterfall with no entries.
        for (int i = 0; items != null && i < items.length(); i++) {
            entries.add(new Entry(items.optJSONObject(i)));
        }
    }

    public static final class Entry {

        public final String network;
        public final CreativeType creativeType;
        public final double score;
        public final int load;
        public final int timeout;
        private final AuctionType auctionType;

        Entry(final JSONObject json) {
            this.network = json.optString("network");
            // The value is upper-cased with Locale.US and must name a CreativeType constant. An
            // empty or unknown value makes valueOf throw IllegalArgumentException, so one bad
            // entry fails the whole Waterfall constructor.
            this.creativeType = CreativeType.valueOf(json.optString("creative_type").toUpperCase(Locale.US));
            // Missing values default to a score of 0, a load of 1 and a timeout of 10000
            // milliseconds.
            this.score = json.optDouble("score", 0);
            this.load = json.optInt("load", 1);
            this.timeout = json.optInt("timeout", 10000);
            // A missing auction_type becomes the MONETIZATION constant; any other value must also
            // name an AuctionType constant or valueOf throws.
            this.auctionType = AuctionType.valueOf(json.optString("auction_type", "monetization").toUpperCase(Locale.US));
        }

        public final AuctionType getAuctionType() {
            return auctionType;
        }

        @Override
        public final String toString() {
            return network + '[' + creativeType + ", score " + score + ']';
        }

    }

}
