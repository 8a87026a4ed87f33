package com.heyzap.sdk.fetch;

import com.heyzap.common.models.FetchOptions;
import com.heyzap.common.models.FetchRequest;
import com.heyzap.internal.Constants.CreativeType;
import com.heyzap.internal.SimpleSet;

import java.util.UUID;

/**
 * Completes what the mediation asks of adapters with what the SDK knows.
 */
public final class FetchConfigurator {

    /**
     * Gives each fetch without one a bid id of its own.
     */
    public final FetchOptions configureOptions(final FetchOptions options) {
        if (options.bidId == null) {
            options.bidId = UUID.randomUUID().toString();
        }
        return options;
    }

    /**
     * A copy the caller may narrow. The request is the same for a show now and one later.
     */
    public final FetchRequest configureRequest(final FetchRequest request, final boolean now) {
        return new FetchRequest(request.adUnit, request.tag, request.context, request.options,
                SimpleSet.of(request.creativeTypes.toArray(new CreativeType[0])));
    }

}
