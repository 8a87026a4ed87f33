/*
 * Keeps adapters in a map keyed by getAdapterName. Every access is synchronized on the registry,
 * so threads that register and threads that look up share one map.
 */
package com.heyzap.mediation.registry;

import com.heyzap.mediation.adapter.AdapterBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's adapters by name.
 */
public final class AdapterRegistry {

    private final Map<String, AdapterBase> adapters = new LinkedHashMap<>();

    public final synchronized void register(final AdapterBase adapter) {
        // A second adapter with the same name replaces the first but keeps the first one's place
        // in iteration order.
        adapters.put(adapter.getAdapterName(), adapter);
    }

    public final synchronized AdapterBase getAdapter(final String name) {
        return adapters.get(name);
    }

    public final synchronized Collection<AdapterBase> getAdapters() {
        // Returns a copy in registration order, so callers can iterate while others register.
        return new ArrayList<>(adapters.values());
    }

}
