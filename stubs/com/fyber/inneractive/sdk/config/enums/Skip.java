// Stand-in for the exchange SDK (not the real one): how many seconds before a fullscreen ad may be skipped.
package com.fyber.inneractive.sdk.config.enums;

public enum Skip {
    DEFAULT, _0, _5, _10, _15
}
