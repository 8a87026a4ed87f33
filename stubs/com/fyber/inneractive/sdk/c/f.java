// Stand-in for the exchange SDK (not the real one): one exchange answer, an ad of its own or one won for a PMN network.
package com.fyber.inneractive.sdk.c;

import com.fyber.inneractive.sdk.config.enums.UnitDisplayType;

public final class f {

    public final String id;
    /** The PMN network that won, null for an ad of the exchange's own. */
    public final String network;
    public final String extData;
    public final long timeToLiveMillis;
    private final UnitConfig unitConfig;

    public f(final String id, final String network, final String extData, final UnitDisplayType type, final long timeToLiveMillis) {
        this.id = id;
        this.network = network;
        this.extData = extData;
        this.timeToLiveMillis = timeToLiveMillis;
        this.unitConfig = new UnitConfig(new Unit(type));
    }

    public UnitConfig getUnitConfig() {
        return unitConfig;
    }

    /** Its accessors are the SDK's names: getUnitConfig().f().h() is the display type. */
    public record UnitConfig(Unit f) {
    }

    public record Unit(UnitDisplayType h) {
    }
}
