package com.heyzap.internal;

import java.util.Arrays;
import java.util.LinkedHashSet;

/**
 * A mutable set that keeps the order its items were given in.
 */
public final class SimpleSet<T> extends LinkedHashSet<T> {

    private SimpleSet() {
    }

    public static <T> SimpleSet<T> of(final T[] items) {
        SimpleSet<T> set = new SimpleSet<>();
        set.addAll(Arrays.asList(items));
        return set;
    }

}
