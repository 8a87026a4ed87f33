package com.heyzap.internal;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class Utils {

    private Utils() {
    }

    public static boolean classExists(final String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    /**
     * Compares dotted versions part by part as numbers; a missing part counts as 0 and the
     * digits that start a part are its number ("11.12.2-beta" is 11.12.2).
     */
    public static boolean isVersionAtLeast(final String version, final String minimum) {
        String[] have = version.split("\\.");
        String[] need = minimum.split("\\.");
        for (int i = 0; i < Math.max(have.length, need.length); i++) {
            int a = i < have.length ? leadingNumber(have[i]) : 0;
            int b = i < need.length ? leadingNumber(need[i]) : 0;
            if (a != b) {
                return a > b;
            }
        }
        return true;
    }

    private static int leadingNumber(final String part) {
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
    }

    /**
     * The JSON object's members as strings; text that is not a JSON object gives an empty map.
     */
    public static Map<String, String> parseConsentData(final String consentData) {
        Map<String, String> data = new HashMap<>();
        try {
            JSONObject json = new JSONObject(consentData);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                data.put(key, json.getString(key));
            }
        } catch (JSONException | NullPointerException e) {
            Logger.warn("Consent data is not a JSON object: " + consentData);
        }
        return data;
    }

    /**
     * A JSON object of the given names and values, in pairs.
     */
    public static JSONObject json(final Object... namesAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            map.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return new JSONObject(map);
    }

}
