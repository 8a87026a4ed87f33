package com.heyzap.sdk.ads;

/**
 * An exchange answer that a PMN network is to serve.
 */
public final class PMNAd {

    /**
     * The adapter name of the network that won.
     */
    public final String pmnId;

    public PMNAd(final String pmnId) {
        this.pmnId = pmnId;
    }

    @Override
    public final String toString() {
        return "PMNAd{" + pmnId + '}';
    }

}
