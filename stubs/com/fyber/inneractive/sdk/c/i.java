// Stand-in for the exchange SDK (not the real one): an ad spot, holding the content its unit controller shows.
package com.fyber.inneractive.sdk.c;

public interface i {
    f getAdContent();
}
