package com.heyzap.common.models;

import com.heyzap.internal.Constants.AuctionType;
import com.heyzap.internal.Constants.CreativeType;
import com.heyzap.mediation.pmn.PmnInfo;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * What one fetch asks of an adapter. score is the price floor the exchange is asked for (the
 * waterfall winner's score), winner that network's name and networks the PMN networks the
 * exchange may answer for.
 */
public final class FetchOptions {

    public final String network;
    public final CreativeType creativeType;
    public final AuctionType auctionType;
    public final Set<String> tags;
    public final boolean alwaysFetch;
    public final List<PmnInfo> networks;
    public double score;
    public String winner;
    public String bidId;

    private FetchOptions(final Builder builder) {
        this.network = builder.network;
        this.creativeType = builder.creativeType;
        this.auctionType = builder.auctionType;
        this.tags = builder.tags;
        this.alwaysFetch = builder.alwaysFetch;
        this.networks = builder.networks;
        this.winner = builder.winner;
    }

    public static Builder builder(final String network, final CreativeType creativeType, final AuctionType auctionType) {
        return new Builder(network, creativeType, auctionType);
    }

    @Override
    public final String toString() {
        return "FetchOptions{" + network + ", " + creativeType + ", " + auctionType + ", tags=" + tags + ", score=" + score + ", winner=" + winner + ", networks=" + networks + '}';
    }

    public static final class Builder {

        private final String network;
        private final CreativeType creativeType;
        private final AuctionType auctionType;
        public Set<String> tags = Collections.emptySet();
        /**
         * When false, an ad the adapter already holds or is fetching for this creative type is
         * used instead of a new fetch.
         */
        public boolean alwaysFetch = false;
        private String winner;
        private List<PmnInfo> networks = Collections.emptyList();

        private Builder(final String network, final CreativeType creativeType, final AuctionType auctionType) {
            this.network = network;
            this.creativeType = creativeType;
            this.auctionType = auctionType;
        }

        public final Builder withAuction(final String winner, final List<PmnInfo> knownPMNs) {
            this.winner = winner;
            this.networks = knownPMNs;
            return this;
        }

        public final FetchOptions build() {
            return new FetchOptions(this);
        }

    }

}
