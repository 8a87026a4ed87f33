// Stand-in for the exchange SDK (not the real one): why a request or a show failed.
package com.fyber.inneractive.sdk.external;

public enum InneractiveErrorCode {
    NO_FILL, SDK_INTERNAL_ERROR
}
