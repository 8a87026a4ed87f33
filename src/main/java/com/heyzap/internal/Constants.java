/*
 * Constants shared by the SDK: the default tag and enums for creative types, ad units, auction
 * types and fetch failure reasons. Each AdUnit keeps the creative types it may be served with, and
 * creativeTypes() copies them into a set.
 */
package com.heyzap.internal;

import java.util.EnumSet;

public final class Constants {

    public static final String DEFAULT_TAG = "default";

    private Constants() {
    }

    public enum CreativeType {
        UNKNOWN, STATIC, VIDEO, INCENTIVIZED, BANNER
    }

    public enum AdUnit {
        /**
         * Interstitials take static or video creatives, so only this unit's set has two members.
         */
        INTERSTITIAL(CreativeType.STATIC, CreativeType.VIDEO),
        VIDEO(CreativeType.VIDEO),
        INCENTIVIZED(CreativeType.INCENTIVIZED),
        BANNER(CreativeType.BANNER);

        private final CreativeType[] creativeTypes;

        AdUnit(final CreativeType... creativeTypes) {
            // The varargs array is kept as given and never handed out; creativeTypes copies from
            // it.
            this.creativeTypes = creativeTypes;
        }

        /**
         * A new set each call, in the order of CreativeType.
         */
        public final EnumSet<CreativeType> creativeTypes() {
            EnumSet<CreativeType> set = EnumSet.noneOf(CreativeType.class);
            for (CreativeType creativeType : creativeTypes) {
                set.add(creativeType);
            }
            return set;
        }
    }

    public enum AuctionType {
        MONETIZATION, CROSS_PROMO
    }

    public enum FetchFailureReason {
        UNKNOWN, NO_FILL, CONFIGURATION_ERROR, TIMEOUT
    }

}
