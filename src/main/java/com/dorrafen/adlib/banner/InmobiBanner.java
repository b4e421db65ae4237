/*
 * Shows an InMobi banner centred at the bottom of an overlay that covers the activity window. The
 * constructor attaches an empty root layout. create() initializes the SDK once per process, picks
 * a standard banner size from the screen width in dp, and builds the banner with a 30 second
 * refresh. loadAd() requests an ad, and the listener records success in mIsReady. show() and
 * hide() only toggle the root's visibility, and destroy() detaches the banner and the root, which
 * create() rebuilds when it is called again.
 */
package com.dorrafen.adlib.banner;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.sdk.InMobiSdk;

import java.util.Map;

public class InmobiBanner 
{
    RelativeLayout              mRootLayout;
    RelativeLayout              mAdLayout;
	/**
	 * A null value allows create() to build a new banner. destroy() sets it back to null.
	 */
	com.inmobi.ads.InMobiBanner	mAdView = null;
    Activity 					mActivity = null;
    /**
     * Set by the load listener, and cleared by loadAd() and by a failed load.
     */
    boolean                     mIsReady = false;
    private final String TAG = InmobiBanner.class.getSimpleName();

    int                         mBannerType;

    /**
     * Static, so it is shared by all instances. Only the first InitImSdk() call initializes the
     * SDK, and account ids passed later are ignored.
     */
    static boolean isInited = false;

    public static void InitImSdk(Activity activity, String accountId){
        if (isInited == false){
            InMobiSdk.init(activity, accountId);
            isInited = true;
        }
    }

    public InmobiBanner(Activity activity) 
	{
		mActivity = activity;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRootLayout = new RelativeLayout(mActivity);
                mAdLayout = new RelativeLayout(mActivity);
                ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT);

                ((ViewGroup) mActivity.getWindow().getDecorView()).addView(mRootLayout, rootParams);


                Log.d(TAG, "Calling InmobNative() on Android");
            }
        });

	}

	/**
	 * publisherId[0] is the account id and publisherId[1] the numeric placement id. An existing
	 * banner, a null array, or an array whose length is not exactly 2 is logged and builds
	 * nothing.
	 */
	public void create(final String[] publisherId, final int bannerType) 
	{
		mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdView != null || publisherId == null || publisherId.length != 2){
					Log.e(TAG, "immob: create banner ad view fail,it exist view.");
                    return;
                }
                mBannerType = bannerType;

                // After destroy() the root is built and attached again, as the constructor does.
                if (mRootLayout == null) {
                    mRootLayout = new RelativeLayout(mActivity);
                    ((ViewGroup) mActivity.getWindow().getDecorView()).addView(mRootLayout,
                            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                mRootLayout.setVisibility(View.GONE);
                mRootLayout.removeAllViews();

                InitImSdk(mActivity, publisherId[0]);

                // Screen Resolution
                DisplayMetrics outMetrics = mActivity.getResources().getDisplayMetrics();
                int screenWidth = outMetrics.widthPixels;
                float density=outMetrics.density;
                // Screen width in dp. Example: 1080 px at density 3 is 360 dp, which picks 320x50
                // and gives (int)(960.5) = 960 by 150 pixels.
                int dWidth = (int)(screenWidth/density);

                RelativeLayout.LayoutParams imViewParams;

                // Widths under 320 dp fall through to the last branch and also get 320x50. Adding
                // 0.5f before the int cast rounds the pixel size to the nearest pixel.
                if (dWidth >=320 && dWidth < 468){
                    imViewParams = new RelativeLayout.LayoutParams(
                            (int)(320 * density+0.5f), (int)(50 * density+0.5f));
                }else if (dWidth >=468 && dWidth < 728){
                    imViewParams = new RelativeLayout.LayoutParams(
                            (int)(468 * density+0.5f), (int)(60 * density+0.5f));
                }else if (dWidth >=728 ){
                    imViewParams = new RelativeLayout.LayoutParams(
                            (int)(728 * density+0.5f), (int)(90 * density+0.5f));
                }else {
                    imViewParams = new RelativeLayout.LayoutParams(
                            (int)(320 * density+0.5f), (int)(50 * density+0.5f));
                }


                // If publisherId[1] does not parse as a long, the placement id stays 0 and the
                // banner is still built.
                Long pId = 0L;
                try{
                    pId = Long.parseLong(publisherId[1]);
                }catch (Exception ex){
                    Log.e(TAG, "IM:ID is not Long type" + " BannerAD");
                }
                mAdView = new com.inmobi.ads.InMobiBanner(mActivity, pId);
                mAdView.setListener(new InMobiBanner.BannerAdListener() {
                    @Override
                    public void onAdLoadSucceeded(com.inmobi.ads.InMobiBanner inMobiBanner) {
                        mIsReady = true;

                        Log.d(TAG, "IM: Load Success!" + " BannerAD");
                    }

                    @Override
                    public void onAdRewardActionCompleted(com.inmobi.ads.InMobiBanner inMobiBanner, Map<Object, Object> map) {


                    }

                    @Override
                    public void onAdLoadFailed(com.inmobi.ads.InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
                        mIsReady = false;

                        if (inMobiAdRequestStatus != null){
                            Log.e(TAG, "IM: Load Failed: "  +inMobiAdRequestStatus.getMessage()+" BannerAD");
                        }


                    }
                    @Override
                    public void onAdDisplayed(com.inmobi.ads.InMobiBanner inMobiBanner) {

                    }
                    @Override
                    public void onAdDismissed(com.inmobi.ads.InMobiBanner inMobiBanner) {

                    }
                    @Override
                    public void onAdInteraction(com.inmobi.ads.InMobiBanner inMobiBanner, Map<Object, Object> map) {

                    }
                    @Override
                    public void onUserLeftApplication(com.inmobi.ads.InMobiBanner inMobiBanner) {

                    }
                });
                // The banner requests a new ad every 30 seconds.
                mAdView.setRefreshInterval(30);

				mAdLayout.addView(mAdView, imViewParams);
                // Added only after the banner is inside mAdLayout, so the holder wraps the
                // banner's chosen size.
                addAdLayout() ;
                Log.d(TAG, "Calling create banner on Android");
            }
        });

	}

    void addAdLayout(){
        RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        adViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mRootLayout.addView(mAdLayout, adViewParams);
    }

    public boolean isLoaded ()
    {
        Log.d(TAG, "Calling isLoaded() on Android mIsReady=" + mIsReady);
        return mIsReady;
    }

	/**
	 * Needs create() to have run first, since mAdView is built there. mIsReady stays false until
	 * the listener reports success.
	 */
	public void loadAd () 
	{
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Calling load ad on Android");
                mIsReady = false;
                mAdView.load();
            }
        });
	}
	/**
	 * Not posted to the UI thread, so it must be called on that thread. The null check covers
	 * calls after destroy().
	 */
	public void hide(){
        if (mRootLayout != null){
			mRootLayout.setVisibility(View.GONE);
		}
    }
    /**
     * Like hide(), this must be called on the UI thread. It only shows the banner that create()
     * placed earlier.
     */
    public void show(){
        if (mRootLayout != null){
            mRootLayout.setVisibility(View.VISIBLE);
        }
    }
	public void destroy(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Calling destroy() on Android");
                // The banner is released, so create() can build a new one; a second destroy() has
                // nothing left to remove.
                mAdLayout.removeAllViews();
                mAdView = null;
                if (mRootLayout == null) {
                    return;
                }
                mRootLayout.setVisibility(View.GONE);
				mRootLayout.removeAllViews();
                ViewParent parentView = mRootLayout.getParent();
                if (parentView != null && parentView instanceof ViewGroup) {
                    ((ViewGroup)parentView).removeView(mRootLayout);
                    mRootLayout =null;
                }

            }
        });
    }



}
