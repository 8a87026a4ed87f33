/*
 * A request for ads of one unit and tag, carrying the context and fetch options along with the
 * creative types wanted. forEntry and its Builder make a per-entry copy. The copy shares adUnit,
 * tag, context and the very same options object with its source, but it gets a one-element
 * creative type set of its own holding the entry's type.
 */
package com.heyzap.common.models;

import com.heyzap.internal.Constants.AdUnit;
import com.heyzap.internal.Constants.CreativeType;
import com.heyzap.internal.ContextReference;
import com.heyzap.internal.SimpleSet;
import com.heyzap.mediation.waterfall.Waterfall;

import java.util.Set;

/**
 * One ad unit and tag asked for. creativeTypes is mutable, so a request can be narrowed.
 */
public final class FetchRequest {

    public final AdUnit adUnit;
    public final String tag;
    public final ContextReference context;
    public final FetchOptions options;
    public final Set<CreativeType> creativeTypes;

    public FetchRequest(final AdUnit adUnit, final String tag, final ContextReference context, final FetchOptions options, final Set<CreativeType> creativeTypes) {
        this.adUnit = adUnit;
        this.tag = tag;
        this.context = context;
        // options is shared, not copied, so a change to its public score, winner or bidId is seen
        // by every request built from this one.
        this.options = options;
        this.creativeTypes = creativeTypes;
    }

    /**
     * A copy of request narrowed to the entry's creative type.
     */
    public static Builder forEntry(final FetchRequest request, final Waterfall.Entry entry) {
        return new Builder(request, entry.creativeType);
    }

    @Override
    public final String toString() {
        return "FetchRequest{" + adUnit + ", " + tag + ", " + creativeTypes + '}';
    }

    public static final class Builder {

        private final FetchRequest request;
        private final CreativeType creativeType;

        private Builder(final FetchRequest request, final CreativeType creativeType) {
            this.request = request;
            this.creativeType = creativeType;
        }

        public final FetchRequest build() {
            return new FetchRequest(request.adUnit, request.tag, request.context, request.options, SimpleSet.of(new CreativeType[]{creativeType}));
        }

    }

}
