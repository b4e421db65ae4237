/*
 * Wraps a single InMobi interstitial for one Activity. create initialises the SDK with the first
 * id and builds the interstitial from the second id on the UI thread. loadAd and show also post to
 * the UI thread and do nothing until that object exists; show also waits until it reports ready.
 * Dismissal is the only callback forwarded, to the DismissScreenListener.
 */
package com.dorrafen.adlib.fullAd;

import android.app.Activity;
import android.util.Log;

import com.dorrafen.adlib.DismissScreenListener;
import com.dorrafen.adlib.banner.InmobiBanner;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;

import java.util.Map;

public class FullImAd{

	Activity mActivity;

	private InMobiInterstitial mFullScreenAdView = null;
	private final String TAG = FullImAd.class.getSimpleName();

	public FullImAd(Activity activity) {
		mActivity = activity;
	}

	public void create(final String[] publisherId, final DismissScreenListener adListener) {
		// publisherId must hold exactly two entries: the id passed to InitImSdk, then the numeric
		// placement id.
		if (publisherId == null || publisherId.length != 2) {
			Log.e(TAG, "immob: create fullscreen ad view fail,it exist view.");

			return;
		}

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				InmobiBanner.InitImSdk(mActivity, publisherId[0]);
				
				// A non-numeric placement id is logged and left as 0.
				Long placementId = 0L;
				try{
					placementId = Long.parseLong(publisherId[1]);
				}catch(Exception e){
					Log.e(TAG, "IM:ID is not Long type BannerAD");
				}

				// The field is assigned inside the posted runnable, so a loadAd call made right
				// after create may still see null and return without loading.
				mFullScreenAdView = new InMobiInterstitial(mActivity, placementId, new InMobiInterstitial.InterstitialAdListener() {
					@Override
					public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial,
															 Map<Object, Object> map) {

					}

					@Override
					public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {

					}
					@Override
					public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
						if (adListener != null){
							adListener.onDismisscreen();
						}
					}

					@Override
					public void onAdInteraction(InMobiInterstitial inMobiInterstitial,
														Map<Object, Object> params) {}
					@Override
					public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {}

					@Override
					public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial,
													   InMobiAdRequestStatus inMobiAdRequestStatus) {}
					@Override
					public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {}
				});
			}
		});
	}

	public boolean isLoaded() {
		return mFullScreenAdView != null && mFullScreenAdView.isReady();
	}

	//加载广告
	public void loadAd() {
		if (mFullScreenAdView == null) {
			return;
		}

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mFullScreenAdView.load();
			}
		});
	}
	//显示广告
	public void show() {
		if (mFullScreenAdView == null || !isLoaded()){
			return;
		}

		Log.d(TAG, "IM: Show Ad! GameAd");

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				mFullScreenAdView.show();
			}
		});
	}
}
