/*
 * Offer-wall calls that skip the mediator and go straight to OfferWallService, using the publisher
 * id held by HeyzapAds and the tag defaulted through orDefault. Fetch and display report to one
 * shared status listener, and the wall's shown and closed callbacks are relayed to it with the
 * placement they were opened for. Currency updates go to a callback given per call, with each
 * answer wrapped in a read-only response object.
 */
package com.heyzap.sdk.ads;

import android.app.Activity;

import com.heyzap.mediation.agent.Mediator;
import com.offerwall.OfferWallService;

/** The offer wall and its currency, the started publisher's whatever the tag (null: default). */
public final class OfferWall {

    /**
     * Volatile so that a listener set on one thread is seen by callbacks arriving on another. It
     * starts as NO_LISTENER so a fetch or display before any setter still has somewhere to report.
     */
    private static volatile HeyzapAds.OnStatusListener statusListener = Mediator.NO_LISTENER;

    private OfferWall() {
    }

    /**
     * Passed to display, which hands closeOnRedirect to the wall service unchanged.
     */
    public static final class OfferWallOptions {
        public boolean closeOnRedirect;
    }

    public interface VirtualCurrencyCallback {
        void onSuccess(VirtualCurrencyResponse response);

        void onError(VirtualCurrencyErrorResponse response);
    }

    public static final class VirtualCurrencyResponse {
        private final String transactionId, currencyId, currencyName;
        /**
         * The change in coins reported for the latest transaction.
         */
        private final int delta;

        VirtualCurrencyResponse(final String transactionId, final String currencyId, final String currencyName, final int delta) {
            this.transactionId = transactionId;
            this.currencyId = currencyId;
            this.currencyName = currencyName;
            this.delta = delta;
        }

        public final String getLatestTransactionId() {
            return transactionId;
        }

        public final String getCurrencyId() {
            return currencyId;
        }

        public final String getCurrencyName() {
            return currencyName;
        }

        public final int getDeltaOfCoins() {
            return delta;
        }
    }

    public static final class VirtualCurrencyErrorResponse {
        private final int code;
        private final String message;

        VirtualCurrencyErrorResponse(final int code, final String message) {
            this.code = code;
            this.message = message;
        }

        public final int getErrorCode() {
            return code;
        }

        public final String getErrorMessage() {
            return message;
        }
    }

    public static void setOnStatusListener(final HeyzapAds.OnStatusListener listener) {
        // A null listener is replaced by NO_LISTENER rather than stored, so the notification calls
        // below need no null checks.
        statusListener = listener != null ? listener : Mediator.NO_LISTENER;
    }

    public static void fetch(final String tag) {
        String placement = HeyzapAds.orDefault(tag);
        // fetchOffers runs synchronously, and its boolean chooses between onAvailable and
        // onFailedToFetch. Both report the defaulted placement, not the raw tag, so a null tag is
        // reported as the default.
        if (OfferWallService.fetchOffers(HeyzapAds.publisherId, placement)) {
            statusListener.onAvailable(placement);
        } else {
            statusListener.onFailedToFetch(placement);
        }
    }

    public static boolean isAvailable(final String tag) {
        return OfferWallService.hasOffers(HeyzapAds.publisherId, HeyzapAds.orDefault(tag));
    }

    public static void display(final Activity activity, final String tag, final OfferWallOptions options) {
        // Final so the anonymous wall listener can report this same placement when the wall shows
        // or closes later.
        final String placement = HeyzapAds.orDefault(tag);
        if (!OfferWallService.showWall(activity, HeyzapAds.publisherId, placement, options.closeOnRedirect,
                new OfferWallService.WallListener() {
                    @Override
                    public void onShown() {
                        statusListener.onShow(placement);
                    }

                    @Override
                    public void onClosed() {
                        statusListener.onHide(placement);
                    }
                })) {
            // Reached only when showWall returns false; a wall that opened reports through onShown
            // and onClosed instead.
            statusListener.onFailedToShow(placement);
        }
    }

    public static void requestVirtualCurrencyUpdate(final VirtualCurrencyCallback callback, final String tag) {
        // Each answer is wrapped once: onAnswer becomes onSuccess with a VirtualCurrencyResponse,
        // and onRefused becomes onError with the code and message.
        OfferWallService.requestCurrency(HeyzapAds.publisherId, new OfferWallService.CurrencyListener() {
            @Override
            public void onAnswer(final String transactionId, final String currencyId, final String currencyName, final int delta) {
                callback.onSuccess(new VirtualCurrencyResponse(transactionId, currencyId, currencyName, delta));
            }

            @Override
            public void onRefused(final int code, final String message) {
                callback.onError(new VirtualCurrencyErrorResponse(code, message));
            }
        });
    }
}
