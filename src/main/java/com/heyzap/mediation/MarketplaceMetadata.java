package com.heyzap.mediation;

/**
 * The auction a banner is fetched under: its bid id and price floor.
 */
public final class MarketplaceMetadata {

    public final String bidId;
    public final Double price;

    public MarketplaceMetadata(final String bidId, final Double price) {
        this.bidId = bidId;
        this.price = price;
    }

}
