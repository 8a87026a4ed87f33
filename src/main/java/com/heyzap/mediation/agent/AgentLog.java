package com.heyzap.mediation.agent;

import com.heyzap.common.models.FetchRequest;
import com.heyzap.internal.Logger;

/**
 * Debug lines of one agent, marked with its ad unit and tag.
 */
public final class AgentLog {

    private final FetchRequest request;
    public AdAgent agent;

    public AgentLog(final FetchRequest request) {
        this.request = request;
    }

    public final void log(final String message) {
        Logger.debug("AdAgent[" + request.adUnit + ", " + request.tag + "] " + message);
    }

}
