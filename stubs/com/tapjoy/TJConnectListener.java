// Stand-in for the Tapjoy SDK (not the real one): callbacks for connect.
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();
    void onConnectFailure();
}
