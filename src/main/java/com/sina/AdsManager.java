/*
 * Shows a full-screen ad from one of three networks, and a banner, each chosen by a stored type.
 * showInterstitial reads the interstitial type from AdvertisementHelper: 1 uses Google Mobile Ads,
 * 2 Facebook Audience Network and 3 Unity Ads, while other values show nothing. Once an ad is
 * ready, each path shows a non-cancelable spinner and then shows the ad 2000 ms later. The spinner
 * is dismissed from the network callbacks, or, for an already-ready Unity ad, right after the show
 * call. The activity last passed in is kept in a static field, and the delayed Unity runnables
 * show against that field. The banner methods pick a helper by banner type, and unknown types fall
 * back to the type-1 helper.
 */
package com.sina;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class AdsManager {

	public static final String TAG = "Ads";
	/**
	 * Last activity given to showInterstitial; the delayed Unity Ads runnables read this field,
	 * not the parameter.
	 */
	static Activity				activity;
	/**
	 * Reset to 0 on each type-3 call and incremented on every Unity ad start and finish, so
	 * onUnityAdsReady auto-shows only while it is still 0.
	 */
	static int					u_count					= 0;
	public static int			BNA						= 0;

	public static void showInterstitial(final Activity activity) {
		AdsManager.activity = activity;
		// A new dialog is made on each call and shared by all callbacks of that call; it cannot be
		// cancelled by the user, so it stays up until a callback dismisses it.
		final ProgressDialog p = new ProgressDialog(activity);
		p.setCancelable(false);
		p.setMessage("Loading advertisement...!");
		p.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		p.setProgress(0);

		if (AdvertisementHelper.getInterType(activity) == 1) {
			Logger2.LOGI(SettingsActivity.TAG, "AM");

			// Ads must be enabled and an ad unit id stored; otherwise nothing loads and the dialog
			// is never shown.
			if (AppUtils.isAdsEnabled(activity) && !TextUtils.isEmpty(AdvertisementHelper.getInterAdsId(activity))) {
				Logger2.LOGI("TAG", "rdtsh");
				final InterstitialAd ami = new InterstitialAd(activity);
				ami.setAdUnitId(AdvertisementHelper.getInterAdsId(activity));
				AdRequest adRequest = new AdRequest.Builder().build();
				ami.loadAd(adRequest);

				ami.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						p.show();
						Logger2.LOGI("Ads", "DG-A show");
						// The Handler posts to the looper of the thread running this callback, so
						// the ad is shown there 2000 ms after the spinner appears.
						Handler h = new Handler();
						h.postDelayed(new Runnable() {

							@Override
							public void run() {
								ami.show();
							}
						}, 2000);
					}

					@Override
					public void onAdFailedToLoad(int i) {
						super.onAdFailedToLoad(i);

						p.dismiss();
					}

					@Override
					public void onAdClosed() {
						super.onAdClosed();

						p.dismiss();
					}

					@Override
					public void onAdLeftApplication() {
						super.onAdLeftApplication();
					}

					@Override
					public void onAdOpened() {
						// Dismissing on open as well as on close and failure means the spinner
						// never sits on top of a visible ad.
						super.onAdOpened();
						p.dismiss();
					}
				});
			}

		} else if (AdvertisementHelper.getInterType(activity) == 2) {
			Logger2.LOGI(SettingsActivity.TAG,
					"FB - " + AdvertisementHelper.getInterAdsId(activity) + " / " + AdvertisementHelper.getFbIntersId(activity));

			// This branch checks the Facebook id, although the log above prints both ids.
			if (AppUtils.isAdsEnabled(activity) && !TextUtils.isEmpty(AdvertisementHelper.getFbIntersId(activity))) {
				final com.facebook.ads.InterstitialAd interstitialAd = new com.facebook.ads.InterstitialAd(activity,
						AdvertisementHelper.getFbIntersId(activity));
				// Set listeners for the Interstitial Ad
				interstitialAd.setAdListener(new InterstitialAdListener() {
					@Override
					public void onInterstitialDisplayed(Ad ad) {
						// Interstitial ad displayed callback
						Log.e(TAG, "Interstitial ad displayed.");
					}

					@Override
					public void onInterstitialDismissed(Ad ad) {
						// Interstitial dismissed callback
						Log.e(TAG, "Interstitial ad dismissed.");
						// The ad object is released once dismissed, so this instance is not shown
						// again.
						ad.destroy();

						p.dismiss();
					}

					@Override
					public void onError(Ad ad, AdError adError) {
						// Ad error callback
						Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
						p.dismiss();
					}

					@Override
					public void onAdLoaded(Ad ad) {
						// Interstitial ad is loaded and ready to be displayed
						Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
						p.show();
						Logger2.LOGI("Ads", "DG-F show");
						Handler h = new Handler();
						h.postDelayed(new Runnable() {

							@Override
							public void run() {
								interstitialAd.show();
							}
						}, 2000);
					}

					@Override
					public void onAdClicked(Ad ad) {
						// Ad clicked callback
						Log.d(TAG, "Interstitial ad clicked!");
					}

					@Override
					public void onLoggingImpression(Ad ad) {
						// Ad impression logged callback
						Log.d(TAG, "Interstitial ad impression logged!");
					}
				});

				// Loading starts only after the listener is attached, so onAdLoaded is what
				// triggers the delayed show.
				interstitialAd.loadAd();
			}
		}
		else if (AdvertisementHelper.getInterType(activity) == 3) {
			Logger2.LOGI("Ads", "STA");
			// Reset so that the ready callback below can auto-show once per call.
			u_count = 0;
			// An already-ready ad is shown after 2000 ms, and the dialog is dismissed straight
			// after the show call instead of waiting for a callback.
			if (UnityAds.isReady()) {
				p.show();
				Logger2.LOGI("Ads", "DG-U show");
				Handler h = new Handler();
				h.postDelayed(new Runnable() {

					@Override
					public void run() {
						UnityAds.show(AdsManager.activity);
						p.dismiss();
					}
				}, 2000);
			} else {
				// Otherwise Unity Ads is initialized with the id from getStartAppId, and showing
				// waits for onUnityAdsReady.
				UnityAds.initialize(activity, AdvertisementHelper.getStartAppId(activity), new IUnityAdsListener() {

					@Override
					public void onUnityAdsStart(String arg0) {
						u_count++;

					}

					@Override
					public void onUnityAdsReady(String arg0) {
						Logger2.LOGI("Unity-Ads", "Ready to show!!!!");
						Logger2.LOGI("Unity-Ads", "" + u_count + " count");

						// Only show automatically if no ad has started or finished yet
						if (u_count == 0) {
							p.show();
							Logger2.LOGI("Ads", "DG-U-I show");
							Handler h = new Handler();
							h.postDelayed(new Runnable() {

								@Override
								public void run() {
									UnityAds.show(AdsManager.activity);
								}
							}, 2000);
						}

					}

					@Override
					public void onUnityAdsFinish(String arg0, UnityAds.FinishState arg1) {
						p.dismiss();
						// Counting finishes too stops repeat auto-shows: first ready at 0 shows
						// the ad, the start makes it 1, the finish makes it 2, and a later ready
						// at 2 is ignored.
						u_count++;
						// A skipped ad is only counted and dismissed; only a completed one is
						// logged.
						if (arg1 == UnityAds.FinishState.SKIPPED) {
						} else {
							Logger2.LOGI("Unity-Ads", "Ads showing completed");
						}
					}

					@Override
					public void onUnityAdsError(UnityAds.UnityAdsError arg0, String arg1) {
						p.dismiss();
					}
				});
			}
		}

	}

	/**
	 * Passes type through to AdManager.showBanner for type 1 and unknown types; type 3 calls
	 * AppStartup.onDestroyActivity instead of showing a banner.
	 */
	public static void showBannerOfType(final Activity activity, int type) {
		switch (AdvertisementHelper.getBannerType(activity)) {
		case 1:
			AdManager.showBanner(activity, type);
			break;
		case 2:
			FacebookAds.showBanner(activity);

			break;
		case 3:
			AppStartup.onDestroyActivity(activity);
			break;
		default:
			AdManager.showBanner(activity, type);
			break;
		}

	}

	/**
	 * Same dispatch as showBannerOfType, but type 1 and unknown types use
	 * AdManager.showBottomBanner.
	 */
	public static void showBanner(final Activity activity) {
		switch (AdvertisementHelper.getBannerType(activity)) {
		case 1:
			AdManager.showBottomBanner(activity);
			break;
		case 2:
			FacebookAds.showBanner(activity);

			break;
		case 3:
			AppStartup.onDestroyActivity(activity);
			break;
		default:
			AdManager.showBottomBanner(activity);
			break;
		}

	}
}
