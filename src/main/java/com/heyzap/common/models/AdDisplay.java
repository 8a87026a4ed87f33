package com.heyzap.common.models;

import com.heyzap.common.concurrency.SettableFuture;

/**
 * The events of one show, each set at most once by the ad that is shown.
 */
public final class AdDisplay {

    /**
     * False for ads whose network reports clicks through the ad's ClickHandler alone.
     */
    public final boolean clickEvents;
    public final SettableFuture<DisplayResult> displayEvent = SettableFuture.create();
    public final SettableFuture<DisplayFailure> displayFailure = SettableFuture.create();
    public final SettableFuture<Boolean> closeEvent = SettableFuture.create();
    public final SettableFuture<Boolean> finishEvent = SettableFuture.create();
    public final SettableFuture<Boolean> incentiveEvent = SettableFuture.create();

    public AdDisplay() {
        this(true);
    }

    public AdDisplay(final boolean clickEvents) {
        this.clickEvents = clickEvents;
    }

}
