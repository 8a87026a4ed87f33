/*
 * Why a fetch failed, as a reason and a message; toString renders "reason: message", the same
 * shape as DisplayFailure.
 */
package com.heyzap.common.models;

import com.heyzap.internal.Constants.FetchFailureReason;

public final class FetchFailure {

    public final FetchFailureReason reason;
    public final String message;

    public FetchFailure(final FetchFailureReason reason, final String message) {
        this.reason = reason;
        this.message = message;
    }

    @Override
    public final String toString() {
        return reason + ": " + message;
    }

}
