/*
 * Why showing an ad failed, as a message with the shared failure reason; toString puts the reason
 * first, for example "UNKNOWN: Shown through loadBanner".
 */
package com.heyzap.common.models;

import com.heyzap.internal.Constants.FetchFailureReason;

public final class DisplayFailure {

    public final String message;
    public final FetchFailureReason reason;

    public DisplayFailure(final String message, final FetchFailureReason reason) {
        this.message = message;
        this.reason = reason;
    }

    @Override
    public final String toString() {
        return reason + ": " + message;
    }

}
