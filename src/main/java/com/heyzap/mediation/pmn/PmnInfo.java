/*
 * Carries the five values an exchange request is told about one network and creative type. Every
 * field is final and set only by the constructor.
 */
package com.heyzap.mediation.pmn;

import com.heyzap.internal.Constants.CreativeType;

/**
 * What the exchange is told about a PMN network it may answer for.
 */
public final class PmnInfo {

    public final String network;
    public final CreativeType creativeType;
    public final String appId;
    public final String placement;
    public final String token;

    public PmnInfo(final String network, final CreativeType creativeType, final String appId, final String placement, final String token) {
        this.network = network;
        this.creativeType = creativeType;
        this.appId = appId;
        this.placement = placement;
        this.token = token;
    }

    @Override
    public final String toString() {
        // Leaves out appId and token, so a logged PmnInfo shows only the network, the creative
        // type and the placement.
        return "PmnInfo{" + network + ", " + creativeType + ", " + placement + '}';
    }

}
