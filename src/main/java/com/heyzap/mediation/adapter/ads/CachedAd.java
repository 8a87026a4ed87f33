package com.heyzap.mediation.adapter.ads;

import com.heyzap.common.models.AdDisplay;
import com.heyzap.common.models.FetchRequest;
import com.heyzap.mediation.DisplayOptions;
import com.heyzap.mediation.display.GroupController;

/**
 * An ad an adapter has fetched and holds until it is shown.
 */
public interface CachedAd {

    /**
     * The mediation sets it before a show; the ad reports its clicks through it.
     */
    void setClickHandler(ClickHandler clickHandler);

    AdDisplay show(GroupController groupController, DisplayOptions options, FetchRequest request);

    interface ClickHandler {
        void onClick();
    }

}
