/*
 * Supplies a value of type T each time get is called.
 */
package com.heyzap.internal;

public interface ValueProvider<T> {
    T get();
}
