// Stand-in for an offer wall ads service (not a real one): offers per placement, a wall crediting coins, a currency server.
package com.offerwall;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class OfferWallService {

    public static final int COINS_PER_OFFER = 50;

    public interface WallListener {
        void onShown();

        void onClosed();
    }

    public interface CurrencyListener {
        void onAnswer(String transactionId, String currencyId, String currencyName, int delta);

        void onRefused(int code, String message);
    }

    private static final Set<String> offers = new HashSet<>();
    /** Per publisher: coins credited, coins reported, answers given; touched on the main looper only. */
    private static final Map<String, int[]> accounts = new HashMap<>();

    private OfferWallService() {
    }

    /** Offers exist only for a publisher: none before the SDK started. */
    public static synchronized boolean fetchOffers(final String publisherId, final String placement) {
        if (publisherId == null) {
            return false;
        }
        offers.add(publisherId + "/" + placement);
        return true;
    }

    public static synchronized boolean hasOffers(final String publisherId, final String placement) {
        return offers.contains(publisherId + "/" + placement);
    }

    /**
     * Shows the fetched offers, using them up; false when there are none. The user completes an
     * offer; the wall closes on the redirect to it when closeOnRedirect, else once it is done.
     */
    public static synchronized boolean showWall(final Activity activity, final String publisherId,
            final String placement, final boolean closeOnRedirect, final WallListener listener) {
        if (!offers.remove(publisherId + "/" + placement)) {
            return false;
        }
        Handler handler = new Handler(activity.getMainLooper());
        handler.post(listener::onShown);
        if (closeOnRedirect) {
            handler.post(listener::onClosed);
        }
        handler.post(() -> accounts.computeIfAbsent(publisherId, id -> new int[3])[0] += COINS_PER_OFFER);
        if (!closeOnRedirect) {
            handler.post(listener::onClosed);
        }
        return true;
    }

    /** Answers the coins credited since the last answer, with a new transaction id. */
    public static void requestCurrency(final String publisherId, final CurrencyListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (publisherId == null) {
                listener.onRefused(401, "no publisher id");
                return;
            }
            int[] a = accounts.computeIfAbsent(publisherId, id -> new int[3]);
            int delta = a[0] - a[1];
            a[1] = a[0];
            listener.onAnswer(publisherId + "-" + ++a[2], "coins", "Coins", delta);
        });
    }
}
