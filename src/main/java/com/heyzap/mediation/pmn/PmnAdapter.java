package com.heyzap.mediation.pmn;

import com.heyzap.common.models.FetchRequest;
import com.heyzap.internal.Constants.CreativeType;
import com.heyzap.mediation.adapter.AdapterDeclaration;
import com.heyzap.sdk.ads.ExchangeAdResponseProgrammatic;

/**
 * A network whose ads the exchange can win for it (programmatic mediation).
 */
public interface PmnAdapter extends AdapterDeclaration {

    /**
     * null when the network cannot take part in an exchange request of this type.
     */
    PmnInfo getPmnInfo(CreativeType creativeType);

    /**
     * Whether the network holds an ad it got through an exchange answer.
     */
    boolean hasFill(FetchRequest request);

    /**
     * Keeps the exchange's answer for the network's next fetch of this type.
     */
    boolean fillResponse(CreativeType creativeType, ExchangeAdResponseProgrammatic response);

    void startNetwork();

    String getPlacementName(CreativeType creativeType);

}
