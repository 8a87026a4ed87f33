// Stand-in for the exchange SDK (not the real one): how an ad unit is displayed.
package com.fyber.inneractive.sdk.config.enums;

public enum UnitDisplayType {
    INTERSTITIAL, REWARDED, BANNER
}
