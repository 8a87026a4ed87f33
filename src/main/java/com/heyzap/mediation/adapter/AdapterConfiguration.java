package com.heyzap.mediation.adapter;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A network's part of the mediation config.
 */
public final class AdapterConfiguration {

    private final JSONObject values;

    public AdapterConfiguration(final JSONObject values) {
        this.values = values != null ? values : new JSONObject();
    }

    /**
     * null when the key is absent.
     */
    public final String getValue(final String key) {
        return values.has(key) ? values.optString(key) : null;
    }

    public final boolean isValid(final String value) {
        return !TextUtils.isEmpty(value);
    }

}
