/*
 * Fetches ads from the Inneractive exchange and wraps them as cached ads for mediation. For
 * banners, fetchAd only stores an empty InneractiveBannerAd; the network request happens later in
 * loadBanner, whose listener fills that cached banner when the response arrives. Other creative
 * types are requested in fetchAd itself and wrapped as a programmatic or fullscreen ad. All
 * requests go through createFetch, and each response gets an ad spot from createAdSpot.
 * setRefreshListener requests a new banner and swaps its content into the banner's existing ad
 * spot.
 */
package com.heyzap.sdk.exchange;

import com.fyber.inneractive.sdk.config.IAConfigManager;
import com.fyber.inneractive.sdk.config.enums.Skip;
import com.fyber.inneractive.sdk.config.enums.UnitDisplayType;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.heyzap.common.concurrency.FutureUtils;
import com.heyzap.common.concurrency.SettableFuture;
import com.heyzap.common.models.AdDisplay;
import com.heyzap.common.models.DisplayFailure;
import com.heyzap.common.models.FetchFailure;
import com.heyzap.common.models.FetchOptions;
import com.heyzap.common.models.FetchRequest;
import com.heyzap.common.models.FetchResult;
import com.heyzap.inneractive.InneractiveBannerAd;
import com.heyzap.inneractive.InneractiveBannerListener;
import com.heyzap.inneractive.InneractiveExchangeAdSpot;
import com.heyzap.inneractive.InneractiveFetch;
import com.heyzap.inneractive.InneractiveFullscreenAd;
import com.heyzap.inneractive.PendingInneractiveFetch;
import com.heyzap.internal.Constants;
import com.heyzap.internal.Logger;
import com.heyzap.mediation.MarketplaceMetadata;
import com.heyzap.mediation.MediationRequest;
import com.heyzap.mediation.adapter.ads.CachedAd;
import com.heyzap.mediation.banner.BannerRequest;
import com.heyzap.mediation.pmn.PmnInfo;
import com.heyzap.programmatic.ProgrammaticAd;
import com.heyzap.sdk.ads.ExchangeAdResponseInneractive;
import com.heyzap.sdk.ads.ExchangeAdResponseInneractiveUnitController;
import com.heyzap.sdk.ads.ExchangeAdResponseProgrammatic;
import com.heyzap.sdk.ads.HeyzapAds;

import java.util.Arrays;
import java.util.List;

public class InneractiveExchangeAdapter extends ExchangeAdapter<ExchangeAdResponseInneractive> {

	/**
	 * Holds the most recent banner completion listener; each loadBanner or setRefreshListener call
	 * overwrites it, while the future it was added to keeps its own reference.
	 */
	private FutureUtils.FutureListener<ExchangeAdResponseInneractive> fetchCallback;
	
	@Override
	protected final boolean canShow(CachedAd ad) {
		return false;
	}
	
	/**
	 * Resolves resultFuture with a FetchResult holding either a cached ad or a FetchFailure.
	 */
	@Override
	protected final SettableFuture<FetchResult> fetchAd(final FetchOptions fetchOptions) {
		final SettableFuture<FetchResult> resultFuture = SettableFuture.create();

		// Banners resolve at once with an empty placeholder ad and make no request here;
		// loadBanner does the fetching later.
		if (fetchOptions.creativeType == Constants.CreativeType.BANNER) {
			FetchResult bannerResult = new FetchResult(new InneractiveBannerAd(this));
			resultFuture.set(bannerResult);
		} else {
			// Other creative types are fetched now, with no banner options.
			SettableFuture<ExchangeAdResponseInneractive> attemptNextFetch = createFetch(fetchOptions.bidId, fetchOptions.networks, fetchOptions.creativeType, fetchOptions.score, null);
			attemptNextFetch.addListener(new FutureUtils.FutureListener<ExchangeAdResponseInneractive>(attemptNextFetch) {

				@Override
				public final void onComplete(ExchangeAdResponseInneractive exchangeAdResponseInneractive, Exception exception) {
					// A response is wrapped according to its runtime type: programmatic responses
					// become a ProgrammaticAd with no ad spot, and any other response gets a
					// fullscreen unit controller.
					if (exchangeAdResponseInneractive != null) {
						CachedAd ad = null;
						if (exchangeAdResponseInneractive instanceof ExchangeAdResponseProgrammatic) {
							ad = new ProgrammaticAd((ExchangeAdResponseProgrammatic)exchangeAdResponseInneractive);
						} else {
							InneractiveFullscreenUnitController unitController = new InneractiveFullscreenUnitController();
							com.fyber.inneractive.sdk.c.i inneractiveFullscreenAdSpot =
									createAdSpot(unitController, (com.fyber.inneractive.sdk.c.f) exchangeAdResponseInneractive.getContent());
							// The spot is registered with InneractiveAdSpotManager and attached to
							// the controller before InneractiveFullscreenAd takes that controller.
							InneractiveAdSpotManager.get().bindSpot(inneractiveFullscreenAdSpot);
							unitController.setAdSpot(inneractiveFullscreenAdSpot);
							ad = new InneractiveFullscreenAd(contextRef, exchangeAdResponseInneractive, InneractiveExchangeAdapter.this, unitController);
						}
						FetchResult adWrapper = new FetchResult(ad);
						Logger.debug("HeyzapExchangeAdapter - attemptNextFetch success for unit: " + fetchOptions.creativeType);
						resultFuture.set(adWrapper);
					}

					if (exception != null) {
						FetchFailure fetchError = new FetchFailure(Constants.FetchFailureReason.NO_FILL, exception.getMessage());
						FetchResult failureResult = new FetchResult(fetchError);
						resultFuture.set(failureResult);
					} else {
						FetchFailure fetchError = new FetchFailure(Constants.FetchFailureReason.UNKNOWN, "Unknown error during fetch (No Exception)");
						FetchResult failureResult = new FetchResult(fetchError);
						resultFuture.set(failureResult);
					}
				}
			}, executorService);
		}
		return resultFuture;
	}

	@Override
	public final boolean isPreloadable() {
		return false;
	}

	@Override
	public final List<String> getRequiredActivities() {
		// Arrays.asList returns a fixed-size list, so callers cannot add to or remove from these
		// three activity names.
		return Arrays.asList(new String[] {
				"com.fyber.inneractive.sdk.activities.InneractiveInternalBrowserActivity",
				"com.fyber.inneractive.sdk.activities.InneractiveRichMediaVideoPlayerActivity",
				"com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity" });
	}

	@Override
	public final Double getPrice(FetchRequest fetchRequest) {
		return Double.MAX_VALUE;
	}
	
	@Override
	public final AdDisplay loadBanner(final BannerRequest bannerRequest, final MediationRequest mediationRequest, final FetchRequest fetchRequest, MarketplaceMetadata marketplaceMetadata) {
		// Only an InneractiveBannerAd previously stored by fetchAd can be loaded; anything else
		// falls through to the failure display at the end.
		CachedAd ad = getCachedAd(fetchRequest);
		if (ad != null && ad instanceof InneractiveBannerAd) {
			InneractiveBannerAd bannerAd = (InneractiveBannerAd)ad;
			if (bannerAd.displayState != null
					&& bannerAd.displayState.displayed) {
				// The cached banner was already used, so a fresh one takes its place
				ad = new InneractiveBannerAd(this);
				setCachedAd(fetchRequest, ad);
			}
			// The bid id and price come from the marketplace metadata when present; without it the
			// fetch uses a null bid id and a price of 0.0.
			SettableFuture<ExchangeAdResponseInneractive> attemptNextFetch = createFetch(marketplaceMetadata != null ? marketplaceMetadata.bidId : null,
					null,
					Constants.CreativeType.BANNER,
					marketplaceMetadata != null ? marketplaceMetadata.price.doubleValue() : 0.0,
							bannerRequest.bannerOptions);
			fetchCallback = new FutureUtils.FutureListener<ExchangeAdResponseInneractive>(attemptNextFetch) {

				@Override
				public final void onComplete(ExchangeAdResponseInneractive response, Exception exception) {
					// The cached ad is looked up again when the fetch completes, so the listener
					// fills whichever banner is stored for this request at that moment, including
					// a replacement made above.
					CachedAd cachedAd = getCachedAd(fetchRequest);
					if (cachedAd != null) {
						InneractiveBannerAd cachedBannerAd = (InneractiveBannerAd)cachedAd;
						if (response != null) {
							// Banners use the adapter's adViewMode for their view controller,
							// unlike the fullscreen path in fetchAd.
							InneractiveAdViewUnitController unitController = new InneractiveAdViewUnitController(adViewMode);
							com.fyber.inneractive.sdk.c.i adSpot =
									createAdSpot(unitController, (com.fyber.inneractive.sdk.c.f) response.getContent());
							InneractiveAdSpotManager.get().bindSpot(adSpot);
							unitController.setAdSpot(adSpot);
							com.fyber.inneractive.sdk.util.l.a(cachedBannerAd.containerReference);
							// With no container reference the response is dropped silently; the
							// return below also skips the no-fill report.
							if (cachedBannerAd.containerReference != null) {
								cachedBannerAd.shown = false;
								cachedBannerAd.bannerRequest = bannerRequest;
								cachedBannerAd.adResponse = response;
								cachedBannerAd.unitController = unitController;
								cachedBannerAd.eventsListener = new InneractiveBannerListener(contextRef,
										cachedBannerAd.containerReference.get(), cachedBannerAd, cachedBannerAd.adDisplay, response,
										bannerRequest, mediationRequest);
								cachedBannerAd.unitController.setEventsListener(cachedBannerAd.eventsListener);
								response.setOnExchangeAdExpiredListener(new InneractiveBannerAd.ExpiredListener(cachedBannerAd, contextRef));
								cachedBannerAd.load();
							}
							return;
						}
						// A null response reports no fill through the AdDisplay handed back to the
						// caller, if one is set.
						if (cachedBannerAd.adDisplay != null) {
							cachedBannerAd.adDisplay.displayFailure.set(new DisplayFailure("No fill", Constants.FetchFailureReason.NO_FILL));
						}
					}
				}
				
			};
			attemptNextFetch.addListener(fetchCallback, executorService);
			((InneractiveBannerAd)ad).adDisplay = new AdDisplay();
			return ((InneractiveBannerAd)ad).adDisplay;
		}
		// Reached when no cached ad exists or it is not a banner; the returned display has already
		// failed.
		final AdDisplay apiFailed = new AdDisplay();
		apiFailed.displayFailure.set(new DisplayFailure("Exchange Banners Not Ready", Constants.FetchFailureReason.UNKNOWN));
		return apiFailed;
	}
	
	/**
	 * Starts one Inneractive fetch and returns the future that completes with its response, so
	 * callers attach listeners the same way whichever branch ran.
	 */
	private SettableFuture<ExchangeAdResponseInneractive> createFetch(String bidId,
			List<PmnInfo> networks,
			Constants.CreativeType creativeType,
			double price,
			HeyzapAds.BannerOptions options) {
		PendingInneractiveFetch.FetchCallback callback = new PendingInneractiveFetch.FetchCallback(executorService);
		InneractiveFetch.FetchTask fetchTask;
		// When IAConfigManager.n() returns true the fetch starts now, passing 0 as the sixth
		// argument.
		if (IAConfigManager.n()) {
			fetchTask = InneractiveFetch.fetch(callback, contextRef, creativeType, publisherId, options, 0, adViewMode, price,
					testMode, bidId, networks, scheduledExecutorService, executorService);
		} else {
			// Otherwise the fetch is started by a listener registered on IAConfigManager
			PendingInneractiveFetch.ConfigListener configListener = new PendingInneractiveFetch.ConfigListener(callback,
					contextRef, creativeType, publisherId, options, adViewMode, price, testMode, bidId, networks,
					scheduledExecutorService, executorService);
			IAConfigManager.addListener(configListener);
			IAConfigManager.f();
			// The task is read back from the listener so its future can be returned before the
			// listener has started the fetch.
			fetchTask = PendingInneractiveFetch.ConfigListener.getFetchTask(configListener);
		}
		return fetchTask.future;
	}
	
	/**
	 * Fetches a replacement banner without a bid id and at price 0.0, then refreshes the existing
	 * ad spot in place rather than building a new one.
	 */
	public final void setRefreshListener(final BannerRequest bannerRequest, final InneractiveBannerAd bannerAd) {
			SettableFuture<ExchangeAdResponseInneractive> attemptNextFetch = createFetch(null, null, Constants.CreativeType.BANNER, 0.0, bannerRequest.bannerOptions);
			fetchCallback = new FutureUtils.FutureListener<ExchangeAdResponseInneractive>(attemptNextFetch) {
				
				@Override
				public final void onComplete(ExchangeAdResponseInneractive response, Exception exception) {
					// The swap needs a live banner with a refresh listener and unit controller, an
					// events listener that is neither destroyed nor hidden, and a response of the
					// unit-controller type; a null response fails this check too.
					if (bannerAd != null && bannerAd.refreshListener != null && bannerAd.unitController != null
							&& !(bannerAd.eventsListener != null && (bannerAd.eventsListener.destroyed || bannerAd.eventsListener.hidden))
							&& response != null
							&& response instanceof ExchangeAdResponseInneractiveUnitController) {
						// The old response's expiry listener is cleared so its expiry no longer
						// acts on this banner once the new response replaces it.
						if (bannerAd.adResponse != null) {
							bannerAd.adResponse.setOnExchangeAdExpiredListener(null);
						}
						bannerAd.adResponse = response;
						((InneractiveExchangeAdSpot)bannerAd.unitController.getAdSpot()).adContent = ((ExchangeAdResponseInneractiveUnitController)response).getContent();
						bannerAd.refreshListener.onAdRefreshed(bannerAd.unitController.getAdSpot());
					} else {
						// Failures are reported as SDK_INTERNAL_ERROR only when a refresh listener
						// and controller exist; otherwise nothing is reported.
						if (bannerAd != null && bannerAd.refreshListener != null && bannerAd.unitController != null) {
							bannerAd.refreshListener.onAdRefreshFailed(bannerAd.unitController.getAdSpot(),
									InneractiveErrorCode.SDK_INTERNAL_ERROR);
						}
					}
				}
			};
			attemptNextFetch.addListener(fetchCallback, executorService);
	}

	/**
	 * Wraps the response content in an InneractiveExchangeAdSpot and sets its skip option from the
	 * adapter's skipDelay.
	 */
	private com.fyber.inneractive.sdk.c.i createAdSpot(InneractiveUnitController controller,
			com.fyber.inneractive.sdk.c.f content) {
		InneractiveExchangeAdSpot adSpot = new InneractiveExchangeAdSpot(controller, content);
		// Non-rewarded units get a skip option derived from the skip delay
		if (content.getUnitConfig() != null && content.getUnitConfig().f() != null
				&& content.getUnitConfig().f().h() != UnitDisplayType.REWARDED) {
			// Worked mapping: skipDelay -1 keeps DEFAULT, 0 gives _0, 3000 gives _5, 5100 gives
			// _10, and 10100 or more gives _15.
			Skip skipOffset = Skip.DEFAULT;
			if (skipDelay >= 0) {
				if (skipDelay == 0) skipOffset = Skip._0;
				else if (skipDelay < 5100) skipOffset = Skip._5;
				else if (skipDelay < 10100) skipOffset = Skip._10;
				else skipOffset = Skip._15;
			}
			// Rewarded units, and content without a unit config, leave the spot's skip field
			// unset.
			adSpot.skip = skipOffset;
		}
		return adSpot;
	}
}
