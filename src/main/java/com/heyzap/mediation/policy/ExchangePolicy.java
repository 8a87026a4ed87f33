/*
 * Reads the policy's blocked waterfall ids into a set once, at construction. allows answers by set
 * membership, so any id not listed is allowed.
 */
package com.heyzap.mediation.policy;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The config's "policy": the waterfalls whose interstitials may not take video.
 */
public final class ExchangePolicy {

    private final Set<String> videoBlocked = new HashSet<>();

    public ExchangePolicy(final JSONObject policy) {
        // A null policy or a missing array leaves the set empty, and allows then returns true for
        // every id.
        JSONArray ids = policy != null ? policy.optJSONArray("video_blocked_waterfalls") : null;
        for (int i = 0; ids != null && i < ids.length(); i++) {
            videoBlocked.add(ids.optString(i));
        }
    }

    public final boolean allows(final String waterfallId) {
        return !videoBlocked.contains(waterfallId);
    }

}
