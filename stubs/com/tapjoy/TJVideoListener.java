// Stand-in for the Tapjoy SDK (not the real one): callbacks for video playback.
package com.tapjoy;

public interface TJVideoListener {
    void onVideoStart();
    void onVideoError(int statusCode);
    void onVideoComplete();
}
