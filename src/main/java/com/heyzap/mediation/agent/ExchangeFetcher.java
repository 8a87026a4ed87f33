package com.heyzap.mediation.agent;

/**
 * An agent's exchange fetch. The agent runs that fetch itself, so nothing makes one.
 */
public final class ExchangeFetcher {

    private ExchangeFetcher() {
    }

    public interface Factory {
    }

}
