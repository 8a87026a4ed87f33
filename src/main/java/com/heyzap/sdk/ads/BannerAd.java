/*
 * Shows one banner at a time on an activity. display tears down any earlier banner, adds a new
 * BannerAdView on the UI thread in a popup or in the content view, and asks the mediator for a
 * banner fetch. When the mediator reports one available, load renders the exchange's answer into
 * that view and reports load, error and click events to the static listener. hide and destroy both
 * go through close, which marks the current ad's events listener and then hides or removes the
 * view on the view's thread. All state is static, so each display replaces the one before it.
 */
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.heyzap.common.concurrency.ObservableFuture;
import com.heyzap.common.models.AdDisplay;
import com.heyzap.common.models.DisplayFailure;
import com.heyzap.common.models.FetchRequest;
import com.heyzap.inneractive.InneractiveBannerAd;
import com.heyzap.internal.Constants.AdUnit;
import com.heyzap.mediation.MediationRequest;
import com.heyzap.mediation.adapter.ads.CachedAd;
import com.heyzap.mediation.banner.BannerRequest;
import com.heyzap.sdk.exchange.ExchangeAdapter;

import java.lang.ref.WeakReference;

/**
 * One banner at a time at an edge of an activity; the exchange renders into its view.
 */
public final class BannerAd {

    /**
     * Read inside the UI runnable, so a change made between display and that run still takes
     * effect.
     */
    public static boolean usePopupView;
    private static volatile HeyzapAds.BannerListener listener;
    private static volatile BannerAdView view;
    /**
     * Set only at the end of load, after the ad is wired to its view. close reads it to mark that
     * ad's events.
     */
    static volatile InneractiveBannerAd ad;

    private BannerAd() {
    }

    public static void setBannerListener(final HeyzapAds.BannerListener listener) {
        BannerAd.listener = listener;
    }

    public static BannerAdView getCurrentBannerAdView() {
        return view;
    }

    public static void display(final Activity activity, final int gravity, final String tag) {
        // Runs first, so the earlier banner's view is removed and its ad is marked destroyed
        // before view is replaced.
        destroy();
        // bav holds this banner's view, so the status listener and the UI runnable keep using it
        // even after a later display replaces view.
        final BannerAdView bav = view = new BannerAdView(activity);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (usePopupView) {
                    // The popup is kept as the view's tag; close treats a non-null tag as a popup
                    // and otherwise detaches the view from its parent. -1 and -2 are MATCH_PARENT
                    // and WRAP_CONTENT, so the banner spans the full width at its own height.
                    bav.setTag(new PopupWindow(bav, -1, -2));
                    ((PopupWindow) bav.getTag()).showAtLocation(activity.getWindow().getDecorView(), gravity, 0, 0);
                } else {
                    activity.addContentView(bav, new FrameLayout.LayoutParams(-1, -2, gravity));
                }
            }
        });
        HeyzapAds.contextRef.setActivity(activity);
        // Replaces any earlier banner status listener, so only the latest display's view gets
        // availability. onAvailable leads into load for that view.
        HeyzapAds.mediator.statusListeners.put(AdUnit.BANNER, new HeyzapAds.OnStatusListener() {
            public void onShow(final String t) {}
            public void onClick(final String t) {}
            public void onHide(final String t) {}
            public void onFailedToShow(final String t) {}
            public void onAvailable(final String t) { load(bav, t); }
            public void onFailedToFetch(final String t) { listener.onAdError(bav, new HeyzapAds.BannerError("Fetch failed")); }
            public void onAudioStarted() {}
            public void onAudioFinished() {}
        });
        HeyzapAds.mediator.fetch(AdUnit.BANNER, tag);
    }

    /** On the executor; the answer renders into the ad cached once loadBanner returns. */
    private static void load(final BannerAdView bav, final String tag) {
        // Looks up the exchange adapter by its registry name heyzap_exchange.
        ExchangeAdapter<?> exchange = (ExchangeAdapter<?>) HeyzapAds.mediator.registry.getAdapter("heyzap_exchange");
        FetchRequest request = new FetchRequest(AdUnit.BANNER, tag, HeyzapAds.contextRef, null, AdUnit.BANNER.creativeTypes());
        AdDisplay display = exchange.loadBanner(new BannerRequest(new HeyzapAds.BannerOptions()), new MediationRequest(request), request, null);
        // One listener serves both futures. A DisplayFailure value is reported as an error
        // carrying its text, and any other value counts as loaded.
        ObservableFuture.Listener events = new ObservableFuture.Listener() {
            public void onComplete(final Object value, final Throwable error) {
                if (value instanceof DisplayFailure) {
                    listener.onAdError(bav, new HeyzapAds.BannerError(value.toString()));
                } else {
                    listener.onAdLoaded(bav);
                }
            }
        };
        // Both listeners run on the mediator's executor, not on the UI thread.
        display.displayEvent.addListener(events, HeyzapAds.mediator.executor);
        display.displayFailure.addListener(events, HeyzapAds.mediator.executor);
        // The same request object goes to loadBanner and to getCachedAd, so the lookup finds the
        // ad that loadBanner cached.
        InneractiveBannerAd banner = (InneractiveBannerAd) exchange.getCachedAd(request);
        // Held weakly, so the cached ad does not keep the view alive.
        banner.containerReference = new WeakReference<ViewGroup>(bav);
        banner.setClickHandler(new CachedAd.ClickHandler() {
            public void onClick() {
                listener.onAdClicked(bav);
            }
        });
        // Published last, so close only ever marks an ad that already has its view and click
        // handler.
        ad = banner;
    }

    public static void hide() {
        close(false);
    }

    public static void destroy() {
        close(true);
    }

    /** The shown banner takes no refresh; its view is hidden or removed. */
    private static void close(final boolean destroy) {
        InneractiveBannerAd banner = ad;
        // hide sets hidden and clears destroyed, while destroy sets both.
        if (banner != null && banner.eventsListener != null) {
            banner.eventsListener.hidden = true;
            banner.eventsListener.destroyed = destroy;
        }
        final BannerAdView bav = view;
        // Only destroy forgets view and ad. A hidden banner stays current, and
        // getCurrentBannerAdView still returns it.
        if (destroy) {
            view = null;
            ad = null;
        }
        if (bav != null) {
            // post runs the view change on the view's UI thread. bav was captured before view was
            // cleared.
            bav.post(new Runnable() {
                public void run() {
                    // hide only makes the view GONE. destroy dismisses the popup kept in the tag,
                    // or else detaches the view from its parent.
                    if (!destroy) {
                        bav.setVisibility(View.GONE);
                    } else if (bav.getTag() != null) {
                        ((PopupWindow) bav.getTag()).dismiss();
                    } else {
                        ((ViewGroup) bav.getParent()).removeView(bav);
                    }
                }
            });
        }
    }

}
