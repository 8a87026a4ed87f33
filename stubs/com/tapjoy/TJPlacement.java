// Stand-in for the Tapjoy SDK (not the real one): a placement that fills once connected and plays its content through the listeners.
package com.tapjoy;

import java.util.HashMap;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private String mediationName;
    private String adapterVersion;
    private HashMap<String, String> auctionData;
    private boolean contentAvailable;

    TJPlacement(final String name, final TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public void setMediationName(final String mediationName) {
        this.mediationName = mediationName;
    }

    public void setAdapterVersion(final String adapterVersion) {
        this.adapterVersion = adapterVersion;
    }

    public void setAuctionData(final HashMap<String, String> auctionData) {
        this.auctionData = auctionData;
    }

    /** For tests: the auction data sent with the request. */
    public HashMap<String, String> getAuctionData() {
        return auctionData;
    }

    public void requestContent() {
        if (!Tapjoy.isConnected()) {
            listener.onRequestFailure(this, new TJError("Tapjoy is not connected"));
            return;
        }
        contentAvailable = true;
        listener.onRequestSuccess(this);
        listener.onContentReady(this);
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    /** Uses the content up; the video listener is read after onContentShow, where it may be set. */
    public void showContent() {
        if (!contentAvailable) {
            return;
        }
        contentAvailable = false;
        listener.onContentShow(this);
        TJVideoListener video = Tapjoy.videoListener;
        if (video != null) {
            video.onVideoStart();
            if (Tapjoy.videoFails) {
                video.onVideoError(0);
            } else {
                video.onVideoComplete();
            }
        }
        listener.onContentDismiss(this);
    }
}
