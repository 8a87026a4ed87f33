package com.heyzap.sdk.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view a banner is shown in.
 */
public final class BannerAdView extends FrameLayout {

    public BannerAdView(final Context context) {
        super(context);
    }

}
