// Stand-in for the exchange SDK (not the real one): shows a banner ad in a container; the ad view mode is not modelled.
package com.fyber.inneractive.sdk.external;

import android.view.ViewGroup;

public final class InneractiveAdViewUnitController extends InneractiveUnitController {

    public InneractiveAdViewUnitController(final int adViewMode) {
    }

    /** Replaces what the container shows with the ad; a container that is gone fails the show. */
    public void bindView(final ViewGroup container) {
        present(container != null ? container.getContext() : null, view -> {
            container.removeAllViews();
            container.addView(view);
        });
    }
}
