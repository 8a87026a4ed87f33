package com.heyzap.sdk.ads;

/**
 * An exchange answer. Its expired listener runs when the answer's time to live is over.
 */
public abstract class ExchangeAdResponseInneractive {

    private volatile OnExchangeAdExpiredListener expiredListener;

    public abstract Object getContent();

    /**
     * null detaches the listener.
     */
    public final void setOnExchangeAdExpiredListener(final OnExchangeAdExpiredListener listener) {
        this.expiredListener = listener;
    }

    public final void expire() {
        OnExchangeAdExpiredListener listener = expiredListener;
        if (listener != null) {
            listener.onExchangeAdExpired(this);
        }
    }

    public interface OnExchangeAdExpiredListener {
        void onExchangeAdExpired(ExchangeAdResponseInneractive response);
    }

}
