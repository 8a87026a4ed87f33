package com.heyzap.mediation;

import com.heyzap.common.models.FetchRequest;

/**
 * The ad unit and tag a banner is mediated for.
 */
public final class MediationRequest {

    public final FetchRequest request;

    public MediationRequest(final FetchRequest request) {
        this.request = request;
    }

}
