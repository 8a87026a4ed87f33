/*
 * Static bridge that lets Unity scripts drive the ad SDK on Android and hear back from it. Unity
 * calls the public static methods, which forward to the SDK's ad classes, passing
 * UnityPlayer.currentActivity wherever an Activity is needed. Most of them catch a
 * RuntimeException, log it and rethrow it, so the failure still reaches the caller. Events travel
 * the other way: start registers listeners that turn each SDK callback into a comma-joined string
 * and send it to a named Unity game object with UnitySendMessage. Banner callbacks read the tag
 * that showBanner records and destroyBanner clears.
 */
package com.heyzap.sdk.extensions.unity3d;

import android.location.Location;
import android.view.Gravity;

import com.heyzap.mediation.chartboost.ChartboostManager;
import com.heyzap.internal.Constants;
import com.heyzap.internal.DevLogger;
import com.heyzap.internal.Logger;
import com.heyzap.internal.Utils;
import com.heyzap.sdk.ads.BannerAd;
import com.heyzap.sdk.ads.BannerAdView;
import com.heyzap.sdk.ads.DemographicInfo;
import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.IncentivizedAd;
import com.heyzap.sdk.ads.InterstitialAd;
import com.heyzap.sdk.ads.OfferWall;
import com.heyzap.sdk.ads.VideoAd;
import com.unity3d.player.UnityPlayer;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static members; the private constructor keeps it from being instantiated.
 */
public class UnityHelper {
	private UnityHelper() {}
	
	/**
	 * Tag of the last banner shown. Banner callbacks report this value because they receive a
	 * view, not a tag. It is null before any banner and after destroyBanner.
	 */
	private static String bannerTag = null;

	/**
	 * Sets the framework name before starting the SDK, enables slowClose, then registers one
	 * listener per ad type. Incentivized ads register the same game object for both status and
	 * result events. Callbacks reach Unity only once this has run.
	 */
	public static void start(String publisherId, int orientation) {
		try {
			HeyzapAds.framework = "unity3d";
			HeyzapAds.start(publisherId, UnityPlayer.currentActivity, orientation);
			
			HeyzapAds.slowClose(true);

			InterstitialAd.setOnStatusListener(new UnityOnStatusListener("HZInterstitialAd", "SetCallback"));
			VideoAd.setOnStatusListener(new UnityOnStatusListener("HZVideoAd", "SetCallback"));
			IncentivizedAd.setOnStatusListener( new UnityOnStatusListener("HZIncentivizedAd", "SetCallback"));
			IncentivizedAd.setOnIncentiveResultListener( new UnityOnStatusListener("HZIncentivizedAd", "SetCallback"));
			BannerAd.setBannerListener( new UnityOnStatusListener("HZBannerAd", "SetCallback"));
			OfferWall.setOnStatusListener(new UnityOnStatusListener("HZOfferWallAd", "SetCallback"));

			// Network callbacks go to a different game object and method than the ad status
			// events.
			HeyzapAds.setNetworkCallbackListener(new UnityNetworkCallbackListener("HeyzapAds", "SetNetworkCallbackMessage"));
		} catch (RuntimeException e) {
			Logger.error("Exception in start", e);
			throw e;
		}
	}

	public static boolean onBackPressed() {
		try {
			return HeyzapAds.onBackPressed();
		} catch (RuntimeException e) {
			Logger.error("Exception in onBackPressed", e);
			throw e;
		}
	}

	public static boolean isNetworkInitialized(String network) {
		try {
			return HeyzapAds.isNetworkInitialized(network);
		} catch (RuntimeException e) {
			Logger.error("Exception in isNetworkInitialized", e);
			throw e;
		}
	}

	/**
	 * Returns left, top, width and height in view pixels, separated by spaces. For example, a
	 * 1080x150 banner at (0, 1800) gives "0 1800 1080 150".
	 */
	public static String getBannerDimensions() {
		try {
			BannerAdView bav = BannerAd.getCurrentBannerAdView();

			// A view with no parent is not laid out, so its coordinates would mean nothing; an
			// empty string tells the caller there is no banner to measure.
			if (bav == null || bav.getParent() == null) {
				return "";
			}

			return bav.getLeft() + " " + bav.getTop() + " " + bav.getWidth() + " " + bav.getHeight();
		} catch (RuntimeException e) {
			Logger.error("Exception in getBannerDimensions", e);
			throw e;
		}
	}

	public static void showInterstitial(String tag) {
		try {
			InterstitialAd.display(UnityPlayer.currentActivity, tag);
		} catch (RuntimeException e) {
			Logger.error("Exception in showInterstitial", e);
			throw e;
		}
	}

	public static boolean isInterstitialAvailable(String tag) {
		try {
			return InterstitialAd.isAvailable(tag);
		} catch (RuntimeException e) {
			Logger.error("Exception in isInterstitialAvailable", e);
			throw e;
		}
	}

	public static void fetchInterstitial(String tag) {
		try {
			InterstitialAd.fetch(tag);
		} catch (RuntimeException e) {
			Logger.error("Exception in fetchInterstitial", e);
			throw e;
		}
	}

	public static void showIncentivized(String tag) {
		try {
			IncentivizedAd.display(UnityPlayer.currentActivity, tag);
		} catch (RuntimeException e) {
			Logger.error("Exception in showIncentivized", e);
			throw e;
		}
	}
	
	/**
	 * This overload passes no tag, and the SDK's argument order here is customInfo first, then the
	 * activity.
	 */
	public static void showIncentivizedWithCustomInfo(String customInfo){
		try {
			IncentivizedAd.display(customInfo, UnityPlayer.currentActivity);
		} catch (RuntimeException e) {
			Logger.error("Exception in showIncentivizedWithCustomInfo", e);
			throw e;
		}
	}
	
	public static void showIncentivized(String tag, String customInfo){
		try {
			IncentivizedAd.display(UnityPlayer.currentActivity, tag, customInfo);
		} catch (RuntimeException e) {
			Logger.error("Exception in showIncentivized", e);
			throw e;
		}
	}

	public static boolean isIncentivizedAvailable(String tag) {
		try {
			return IncentivizedAd.isAvailable(tag);
		} catch (RuntimeException e) {
			Logger.error("Exception in isIncentivizedAvailable", e);
			throw e;
		}
	}

	public static void fetchIncentivized(String tag) {
		try {
			IncentivizedAd.fetch(tag);	
		} catch (RuntimeException e) {
			Logger.error("Exception in fetchIncentivized", e);
			throw e;
		}
	}

	public static void showVideo(String tag) {
		try {
			VideoAd.display(UnityPlayer.currentActivity, tag);	
		} catch (RuntimeException e) {
			Logger.error("Exception in showVideo", e);
			throw e;
		}
	}

	public static boolean isVideoAvailable(String tag) {
		try {
			return VideoAd.isAvailable(tag);
		} catch (RuntimeException e) {
			Logger.error("Exception in isVideoAvailable", e);
			throw e;
		}
	}

	public static void fetchVideo(String tag) {
		try {
			VideoAd.fetch(tag);
		} catch (RuntimeException e) {
			Logger.error("Exception in fetchVideo", e);
			throw e;
		}
	}

	public static void showNetworkActivity() {
		try {
			HeyzapAds.startTestActivity(UnityPlayer.currentActivity);
		} catch (RuntimeException e) {
			Logger.error("Exception in showNetworkActivity", e);
			throw e;
		}
	}

	/**
	 * Returns the string form of the remote data object. Any runtime failure, including one from
	 * toString, is logged and rethrown.
	 */
	public static String getCustomPublisherData() {
		try {
			return HeyzapAds.getRemoteData().toString();
		} catch (RuntimeException e) {
			Logger.error("Exception in getCustomPublisherData", e);
			throw e;
		}
	}
	
	public static void setGdprConsent(boolean applicableUnderGdpr) {
		try {
			HeyzapAds.setGdprConsent(applicableUnderGdpr, UnityPlayer.currentActivity);
		} catch (RuntimeException e) {
			Logger.error("Exception in setGdprConsent", e);
			throw e;
		}
	}

	/**
	 * The consent string is converted by Utils.parseConsentData before it is handed over. A parse
	 * failure that surfaces as a RuntimeException goes through the same log-and-rethrow path.
	 */
	public static void setGdprConsentData(String consentData) {
		try {
			HeyzapAds.setGdprConsentData(Utils.parseConsentData(consentData), UnityPlayer.currentActivity);			
		} catch (RuntimeException e) {
			Logger.error("Exception in setGdprConsentData", e);
			throw e;
		}
	}
	
	public static void clearGdprConsentData() {
		try {
			HeyzapAds.clearGdprConsentData(UnityPlayer.currentActivity);
		} catch (RuntimeException e) {
			Logger.error("Exception in clearGdprConsent", e);
			throw e;
		}
	}

	public static void showBanner(String tag, String position) {
		try {
			// Popup mode is switched on before every display, so each banner shown from Unity uses
			// it.
			BannerAd.usePopupView = true;

			// A null tag falls back to the SDK default, and that resolved tag is what later banner
			// callbacks report.
			tag = tag == null ? Constants.DEFAULT_TAG : tag;
			int gravity = Gravity.BOTTOM;
			// Matching is case-insensitive, so "TOP" or "Top" gives the top position. Any other
			// value, including null, leaves the banner at the bottom. The fixed locale keeps the
			// lowercasing independent of the device language.
			if(position != null  && position.toLowerCase(Locale.US).equals("top")){
				gravity = Gravity.TOP;
			}

			BannerAd.display(UnityPlayer.currentActivity, gravity, tag);
			// Recorded only after display returns normally; if display throws, the previous tag
			// stays.
			bannerTag = tag;
		} catch (RuntimeException e) {
			Logger.error("Exception in showBanner", e);
			throw e;
		}
	}

	/**
	 * Leaves bannerTag as it is, so callbacks after a hide still carry the last shown tag.
	 */
	public static void hideBanner(){
		try {
			BannerAd.hide();
		} catch (RuntimeException e) {
			Logger.error("Exception in hideBanner", e);
			throw e;
		}
	}

	public static void destroyBanner() {
		try {
			BannerAd.destroy();
			// Cleared after destroy succeeds. Later banner events then send an empty tag, because
			// sendMessage turns null into "".
			bannerTag = null;
		} catch (RuntimeException e) {
			Logger.error("Exception in destroyBanner", e);
			throw e;
		}
	}
	
	/**
	 * Fetches a location through the shared ChartboostManager instance rather than through the
	 * SDK's tag-based ad classes.
	 */
	public static void chartboostLocationFetch(String location) {
		try {
			Logger.format("UnityHelper - chartboostLocationFetch - location: %s", location);
			ChartboostManager.getInstance().fetch(location);
		} catch (RuntimeException e) {
			Logger.error("Exception in chartboostLocationFetch", e);
			throw e;
		}
	}

	public static void chartboostLocationShow(String location) {
		try {
			Logger.format("UnityHelper - chartboostLocationShow - location: %s", location);
			ChartboostManager manager = ChartboostManager.getInstance();
			// The manager's fetcher field can be null. In that case the show is skipped without
			// any message to Unity beyond the log line.
			ChartboostManager.LocationFetcher fetcher = manager.fetcher;
			Logger.format("ChartboostHack - show - location: %s, fetcher: %s", location, String.valueOf(fetcher));
			if (fetcher != null) {
				fetcher.show(location);
			}
		} catch (RuntimeException e) {
			Logger.error("Exception in chartboostLocationShow", e);
			throw e;
		}
	}

	public static boolean chartboostLocationIsAvailable(String location) {
		try {
			ChartboostManager manager = ChartboostManager.getInstance();
			ChartboostManager.LocationFetcher fetcher = manager.fetcher;
			Logger.format("ChartboostHack - fetch - isAvailable: %s, fetcher: %s", location, String.valueOf(fetcher));
			// With no fetcher, availability is reported as false rather than failing.
			boolean value = fetcher != null ? fetcher.isAvailable(location) : false;
			Logger.format("UnityHelper - chartboostLocationIsAvailable - location: %s, available: %s", location, String.valueOf(value));
			return value;
		} catch (RuntimeException e) {
			Logger.error("Exception in chartboostLocationIsAvailable", e);
			throw e;
		}
	}
	
	/**
	 * Turns on both this library's debug logging and third-party verbose logging; hideDebugLogs
	 * turns both off.
	 */
	public static void showDebugLogs() {
		try {
			Logger.setDebugLogging(true);
			HeyzapAds.setThirdPartyVerboseLogging(true);
		} catch (RuntimeException e) {
			Logger.error("Exception in showDebugLogs", e);
			throw e;
		}
	}
	
	public static void hideDebugLogs() {
		try {
			Logger.setDebugLogging(false);
			HeyzapAds.setThirdPartyVerboseLogging(false);
		} catch (RuntimeException e) {
			Logger.error("Exception in hideDebugLogs", e);
			throw e;
		}
	}
	
	public static void resumeExpensiveWork(){
		try {
			HeyzapAds.resumeExpensiveWork();
		} catch (RuntimeException e) {
			Logger.error("Exception in resumeExpensiveWork", e);
			throw e;
		}
	}
	
	public static void pauseExpensiveWork(){
		try {
			HeyzapAds.pauseExpensiveWork();
		} catch (RuntimeException e) {
			Logger.error("Exception in pauseExpensiveWork", e);
			throw e;
		}
	}
	
	/**
	 * Enum.valueOf needs the exact constant name, and case matters. An unknown name only logs a
	 * warning and changes nothing. A null name throws NullPointerException, which is not caught
	 * here. Like the other demographic setters, this method lacks the log-and-rethrow wrapper.
	 */
	public static void setUserGender(String gender) {
		try {
			DemographicInfo.Gender g = DemographicInfo.Gender.valueOf(gender);
			HeyzapAds.getDemographicInfo().setUserGender(g);
		}
		catch(IllegalArgumentException e) {
			DevLogger.warn("Gender could not be parsed: " + gender);
		}
	}
	
	public static void setUserLocation(float latitude, float longitude, float accuracy, float accuracyAltitude, float altitude, double heading) {
	        // Builds a Location with the provider name "manual"; the float arguments are widened
	        // to double by the setters.
	        Location location = new Location("manual");
		location.setLongitude(longitude);
		location.setLatitude(latitude);
		location.setAccuracy(accuracy);
		location.setAltitude(altitude);
		HeyzapAds.setLocation(location);
	}
	
	/**
	 * The postal code and income are passed through unchanged, without validation or exception
	 * handling.
	 */
	public static void setUserPostalCode(String postalCode) {
		HeyzapAds.getDemographicInfo().setUserPostalCode(postalCode);
	}
	
	public static void setUserHouseholdIncome(int income) {
		HeyzapAds.getDemographicInfo().setUserHouseholdIncome(income);
	}
	
	/**
	 * Parsed the same way as gender: an exact enum constant name, with a warning on a mismatch.
	 */
	public static void setUserMaritalStatus(String status) {
		try {
			DemographicInfo.MaritalStatus m = DemographicInfo.MaritalStatus.valueOf(status);
			HeyzapAds.getDemographicInfo().setUserMaritalStatus(m);
		}
		catch(IllegalArgumentException e) {
			DevLogger.warn("MaritalStatus could not be parsed: " + status);
		}
	}
	
	/**
	 * Same parsing rule as gender and marital status, applied to the education level enum.
	 */
	public static void setUserEducationLevel(String level) {
		try {
			DemographicInfo.EducationLevel educationLevel = DemographicInfo.EducationLevel.valueOf(level);
			HeyzapAds.getDemographicInfo().setUserEducationLevel(educationLevel);
		}
		catch(IllegalArgumentException e) {
			DevLogger.warn("Education Level could not be parsed: " + level);
		}
	}
	
	/**
	 * Expects year/month/day with slashes, e.g. "1990/07/15". The result is midnight in the
	 * default time zone. SimpleDateFormat is lenient by default, so "1990/13/01" rolls over to
	 * 1991/01/01 instead of failing.
	 */
	public static DateFormat birthdateFormat = new SimpleDateFormat("yyyy/MM/dd");
	public static void setUserBirthDate(String birthdate){
		try {
			// parse reads from the start of the string. Only a string it cannot parse there raises
			// ParseException, which becomes a warning.
			Date date = birthdateFormat.parse(birthdate);
			HeyzapAds.getDemographicInfo().setUserBirthDate(date);
		} catch (ParseException e) {
			DevLogger.warn("Birthday could not be parsed: " + birthdate);
		}		
	}
	
	/**
	 * Only closeOnRedirect is set on the options; everything else keeps the OfferWallOptions
	 * defaults. No log-and-rethrow wrapper here.
	 */
	public static void showOfferWall(String placementTAG, boolean closeOnRedirect) {
		OfferWall.OfferWallOptions options = new OfferWall.OfferWallOptions();
		options.closeOnRedirect = closeOnRedirect;
		OfferWall.display(UnityPlayer.currentActivity, placementTAG, options);
	}
	
	public static void fetchOfferWall(String placementTAG) {
		OfferWall.fetch(placementTAG);
	}
	
	public static boolean isOfferWallAvailable(String placementTAG) {
		return OfferWall.isAvailable(placementTAG);
	}
	
	/**
	 * Answers arrive asynchronously on the HZOfferWallAd game object: VCSResponse with a JSON body
	 * on success, VCSError with a text message on failure.
	 */
	public static void virtualCurrencyRequest(String placementTAG) {
		OfferWall.requestVirtualCurrencyUpdate(new OfferWall.VirtualCurrencyCallback() {
			
			private final String gameObjectName = "HZOfferWallAd";
			
			@Override
			public void onSuccess(OfferWall.VirtualCurrencyResponse response) {
				// Keys are fixed names the Unity side reads. DeltaOfCurrency carries the change in
				// coins reported by the response.
				JSONObject json = new JSONObject();
				try {
					json.put("LatestTransactionID", response.getLatestTransactionId());
					json.put("CurrencyID", response.getCurrencyId());
					json.put("CurrencyName", response.getCurrencyName());
					json.put("DeltaOfCurrency", response.getDeltaOfCoins());
					UnityPlayer.UnitySendMessage(gameObjectName, "VCSResponse", json.toString());
				} catch (JSONException e) {
					// If building the JSON fails, Unity gets a VCSError instead of a partial
					// VCSResponse.
					sendError("JSONException - " + e.getMessage());
				}
			}
			
			@Override
			public void onError(OfferWall.VirtualCurrencyErrorResponse response) {
				// Error text is "code - message", e.g. an error code of 3 with message "timeout"
				// gives "3 - timeout".
				sendError(response.getErrorCode() + " - " + response.getErrorMessage());
			}
			
			private void sendError(String message) {
				UnityPlayer.UnitySendMessage(gameObjectName, "VCSError", message);
			}
			
		}, placementTAG);
	}
	
	/**
	 * One class implements the status, incentive-result and banner interfaces, so start can use
	 * the same kind of listener for every ad type. Each event is sent to the game object and
	 * method given at construction.
	 */
	public static class UnityOnStatusListener implements HeyzapAds.OnStatusListener, HeyzapAds.OnIncentiveResultListener, HeyzapAds.BannerListener {
		private String gameObjectName = null;
		private String callbackMethod = null;

		public UnityOnStatusListener(String gameObject, String callbackMethod) {
			this.gameObjectName = gameObject;
			this.callbackMethod = callbackMethod;
		}

		/**
		 * Builds "type,tag", e.g. "show,default". A null tag becomes empty, so "audio_starting"
		 * events send "audio_starting,".
		 */
		private void sendMessage(String type, String tag) {

			if(tag == null){
				tag = "";
			}

			String message = String.format("%s,%s", type, tag);
			Logger.format("(UNITY) Sending message to %s: %s", this.gameObjectName, message);

			UnityPlayer.UnitySendMessage(this.gameObjectName, this.callbackMethod, message);
		}

		@Override
		public void onShow(String tag) {
			this.sendMessage("show", tag);
		}

		@Override
		public void onClick(String tag) {
			this.sendMessage("click", tag);
		}

		@Override
		public void onHide(String tag) {
			this.sendMessage("hide", tag);
		}

		@Override
		public void onFailedToShow(String tag) {
			this.sendMessage("failed", tag);
		}

		@Override
		public void onAvailable(String tag) {
			this.sendMessage("available", tag);
		}

		@Override
		public void onFailedToFetch(String tag) {
			this.sendMessage("fetch_failed", tag);
		}

		@Override
		public void onAudioStarted() {
			this.sendMessage("audio_starting", "");
		}

		@Override
		public void onAudioFinished() {
			this.sendMessage("audio_finished", "");
		}

		/**
		 * Fires only on listeners registered through setOnIncentiveResultListener; the two
		 * outcomes use distinct type strings.
		 */
		@Override
		public void onComplete(String tag){
			this.sendMessage("incentivized_result_complete", tag);
		}

		@Override
		public void onIncomplete(String tag){
			this.sendMessage("incentivized_result_incomplete", tag);
		}


		/**
		 * The banner callbacks have no tag parameter, so they send the static bannerTag, which
		 * reflects the most recent showBanner call.
		 */
		@Override
		public void onAdError(BannerAdView bav, HeyzapAds.BannerError bannerError) {
			this.sendMessage("error", bannerTag);
		}


		@Override
		public void onAdLoaded(BannerAdView bav) {
			this.sendMessage("loaded", bannerTag);
		}

		@Override
		public void onAdClicked(BannerAdView bav) {
			this.sendMessage("click", bannerTag);
		}
	}

	/**
	 * Forwards network callbacks as "network,callback". Neither part is null-checked, and
	 * String.format renders a null as the text "null".
	 */
	public static class UnityNetworkCallbackListener implements HeyzapAds.NetworkCallbackListener {
		private String gameObjectName = null;
		private String callbackMethod = null;

		public UnityNetworkCallbackListener(String gameObject, String callbackMethod) {
			this.gameObjectName = gameObject;
			this.callbackMethod = callbackMethod;
		}

		@Override
		public void onNetworkCallback(String network, String callback) {
			String msg = String.format("%s,%s", network, callback);
			Logger.format("(UNITY) Sending network callback message to %s: %s", this.gameObjectName, msg);

			UnityPlayer.UnitySendMessage(this.gameObjectName, this.callbackMethod, msg);
		}
	}
}
