package com.heyzap.sdk.ads;

/**
 * An exchange answer won for a PMN network: the network and the markup it is to be fetched with.
 */
public final class ExchangeAdResponseProgrammatic extends ExchangeAdResponseInneractive {

    private final PMNAd content;
    private final String adMarkup;

    public ExchangeAdResponseProgrammatic(final PMNAd content, final String adMarkup) {
        this.content = content;
        this.adMarkup = adMarkup;
    }

    @Override
    public final PMNAd getContent() {
        return content;
    }

    public final String getAdMarkup() {
        return adMarkup;
    }

    @Override
    public final String toString() {
        return "ExchangeAdResponseProgrammatic{" + content + '}';
    }

}
