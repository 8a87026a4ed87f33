/*
 * A successful display, carried by the single SUCCESS instance, since the private constructor
 * allows no other.
 */
package com.heyzap.common.models;

public final class DisplayResult {

    public static final DisplayResult SUCCESS = new DisplayResult();

    private DisplayResult() {
    }

}
