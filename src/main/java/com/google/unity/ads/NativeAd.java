/*
 * Shows a Google Mobile Ads AdView over the activity's window and fits it into a caller-given
 * rectangle, drawn over a colored background. The constructor attaches a full-screen root layout
 * to the decor view, and create() builds the AdView, whose listener forwards events to the
 * UnityBannerAdListener and keeps the loaded and loading flags. isLoaded() starts a load when
 * neither flag is set, and show() rebuilds the background and ad layers, then scales and moves the
 * ad once it has been measured. Types 0 and 2 lay out upright; any other type swaps screen width
 * and height and turns the ad 90 degrees. Most work is posted to the UI thread, and create() must
 * run before loadAd(), hide() or destroy(), which use mAdView without a null check.
 */
package com.google.unity.ads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Every method that touches views does so on the UI thread, either by posting a Runnable or by
 * being called from one.
 */
public class NativeAd {

    private Activity mActivity;
    /**
     * 0 and 2 choose the upright layout and a medium rectangle; any other value chooses the
     * rotated layout and a large banner.
     */
    private int mNativeType;
    /**
     * Background color used when create() is given 0 for the color.
     */
    private int mNativeBgColor = 0xFF282828;

    /**
     * Only one AdView exists at a time; destroy() nulls it so create() can build the next.
     */
    private AdView mAdView;
    private UnityBannerAdListener mListener;

    /**
     * Full-screen overlay in the decor view. mBgLayout carries the background color and mAdLayout
     * holds the AdView and takes its scale, translation and rotation.
     */
    RelativeLayout mRootLayout;
    RelativeLayout mBgLayout;
    RelativeLayout mAdLayout;

    /**
     * Polls in show() for the AdView's first measured width; cancelled by onHideAd().
     */
    Timer mCheckAdTimer = null;
    /**
     * Set by the listener; isLoaded() reads both flags to decide whether to start a load.
     */
    boolean mIsReady = false;
    boolean mIsLoading = false;

    public NativeAd(Activity activity, UnityBannerAdListener listener) {
        mActivity = activity;
        mListener = listener;
        // The layouts stay null until this Runnable runs, so only work posted after it can rely on
        // them.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mRootLayout = new RelativeLayout(mActivity);

                mBgLayout = new RelativeLayout(mActivity);

                mAdLayout = new RelativeLayout(mActivity);

                // MATCH_PARENT inside the decor view makes the overlay cover the whole window.
                ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

                ((ViewGroup) mActivity.getWindow().getDecorView())
                        .addView(mRootLayout, rootParams);

                Log.d("AdsUnity","Calling NativeAd() on Android");
            }
        });
    }

    /**
     * A -1 argument means full screen size or centered. Example, upright on a 1080x1920 screen
     * with width -1, height 600, x -1, y -1: the background is 1080x600, posX 0 and posY
     * (1920-600)/2 = 660.
     */
    void addBlackBg(final int width, final int height, final int x, final int y)
    {
        DisplayMetrics dis = mActivity.getResources().getDisplayMetrics();
        int screenWidth = dis.widthPixels;
        int screenHeight = dis.heightPixels;

        if(mNativeType == 0 || mNativeType == 2)
        {
            int blackBgWidth = width == -1 ? screenWidth  : width;
            int blackBgHeight = height == -1 ? screenHeight : height;
            int posX = x == -1 ? (screenWidth-blackBgWidth)/2 : x;
            int posY = y == -1 ? (screenHeight-blackBgHeight)/2 : y;

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    blackBgWidth,
                    blackBgHeight);
            // Anchored at the bottom-left, so posY is measured up from the bottom edge.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.leftMargin = posX;
            params.bottomMargin = posY;
            mRootLayout.addView(mBgLayout, params);
        }
        else
        {
            // Rotated layout: the caller's width runs along the screen height, so the view gets
            // (height, width) and x becomes translationY. Example on 1080x1920 with 800x400
            // centered: posX 560, posY 340, a view 400 wide by 800 tall, moved 340 right and 560
            // down.
            int blackBgWidth = width == -1 ? screenHeight  : width;
            int blackBgHeight = height == -1 ? screenWidth : height;
            int posX = x == -1 ? (screenHeight-blackBgWidth)/2 : x;
            int posY = y == -1 ? (screenWidth-blackBgHeight)/2 : y;

            mRootLayout.addView(mBgLayout, new RelativeLayout.LayoutParams(blackBgHeight, blackBgWidth));
            mBgLayout.setTranslationX(posY);
            mBgLayout.setTranslationY(posX);

        }
    }

    /**
     * mAdLayout wraps its content, so its size follows the AdView. The upright types are anchored
     * at the bottom, which is why resetAdView() negates their translationY.
     */
    void addAdLayout()
    {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        if(mNativeType == 0 || mNativeType == 2)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mRootLayout.addView(mAdLayout, layoutParams);
    }

    /**
     * 创建native广告的回调接口
     * */
    public void create(final String publisherId,final int nativeType,final int bgColor) {
        // Builds the AdView hidden; show() puts it on screen later.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A second create() before destroy() changes nothing, not even the type or color.
                if (mAdView != null) {
                    Log.e("AdsUnity", "create native ad view fail,it exist view.");
                    return;
                }

                mNativeType = nativeType;

                // After destroy() the root is built and attached again, as the constructor does.
                if (mRootLayout == null) {
                    mRootLayout = new RelativeLayout(mActivity);
                    ((ViewGroup) mActivity.getWindow().getDecorView()).addView(mRootLayout,
                            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                // The overlay stays hidden and empty until show() adds the layers.
                mRootLayout.setVisibility(View.GONE);
                mRootLayout.removeAllViews();

                // Zero keeps the current color.
                if(bgColor != 0) {
                    mNativeBgColor = bgColor;
                }

                // mBgLayout outlives destroy(), so a new root can take it.
                mBgLayout.setBackgroundColor(mNativeBgColor);

                mAdView = new AdView(mActivity);
                mAdView.setAdUnitId(publisherId);

                AdSize size = AdSize.LARGE_BANNER;
                if(nativeType == 0 || nativeType == 2)
                {
                    size = AdSize.MEDIUM_RECTANGLE;
                }

                mAdView.setAdSize(size);
                // Load results drive the flags that isLoaded() polls; after a failure both are
                // false, so the next isLoaded() call retries.
                mAdView.setAdListener(new AdListener(){

                    @Override
                    public void onAdLoaded() {
                        mIsLoading = false;
                        mIsReady = true;
                        if (mListener != null) {
                            mListener.onAdLoaded();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        mIsReady = false;
                        mIsLoading = false;
                        if (mListener != null) {
                            // The numeric error code goes to the listener as the string
                            // PluginUtils.getErrorReason returns.
                            mListener.onAdFailedToLoad(PluginUtils.getErrorReason(errorCode));
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        if (mListener != null) {
                            mListener.onAdOpened();
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        if (mListener != null) {
                            mListener.onAdClosed();
                        }
                    }

                    @Override
                    public void onAdLeftApplication() {
                        if (mListener != null) {
                            mListener.onAdLeftApplication();
                        }
                    }
                });

                mAdLayout.addView(mAdView);

                Log.d("AdsUnity","Calling createNative() on Android");
            }
        });
    }

    /**
     * 是否有广告
     * */
    public boolean isLoaded() {
        // The first call starts a load and returns false; later calls return false until
        // onAdLoaded sets mIsReady.
        if (!mIsReady && !mIsLoading) {
            Log.d("AdsUnity","Calling isLoaded() on Android");
            AdRequest adRequest = new AdRequest.Builder().build();
            // Set on the caller's thread before posting, so repeated calls made before the UI
            // thread runs do not queue a second load.
            mIsLoading = true;
            loadAd(adRequest);
        }

        return mIsReady;
    }

    /**
     * 加载广告的回调接口
     * */
    public void loadAd(final AdRequest request) {
        // Also callable directly with a custom request; the ad must already exist.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("AdsUnity","Calling loadAdNative() on Android");
                mIsLoading = true;
                mAdView.loadAd(request);
            }
        });
    }

    /**
     * 展示广告的回调接口
     * */
    public void show(final int w,final int h, final int x, final int y) {
        // Sizes and positions are in pixels; -1 picks the defaults shown in addBlackBg() and
        // resetAdView().
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mRootLayout == null || mAdView == null) {
                    Log.e("AdsUnity", "show native ad fail,rootlayout is null");
                    return;
                }

                mRootLayout.setVisibility(View.VISIBLE);
                // Removing the layers first lets them be added again; addView throws
                // IllegalStateException for a view that still has a parent.
                mRootLayout.removeAllViews();

                int width = w;
                int height = h;
                int posX = x;
                int posY = y;

                addBlackBg(width, height, x, y);

                addAdLayout();

                mAdView.setVisibility(View.VISIBLE);
                // Pairs with pause() in hide().
                mAdView.resume();

                Log.d("AdsUnity","Calling showNative() on Android");

                // A width of 0 means the view has not been measured yet; the fit divides by the
                // measured size, so it must wait.
                if(mAdView.getWidth() != 0)
                {
                    resetAdView(width, height, posX, posY);
                }
                else
                {
                    // Poll until the ad view has been measured, then lay it out
                    if(mCheckAdTimer != null)
                    {
                        mCheckAdTimer.cancel();
                        mCheckAdTimer = null;
                    }
                    final AdView adView = mAdView;
                    final Timer timer = new Timer();
                    mCheckAdTimer = timer;
                    // Polls every millisecond on the timer thread, on this show's view and timer,
                    // which hide() and destroy() do not null. The resize is posted back to the UI
                    // thread, and applies only while that view is still the ad's.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if(adView.getWidth() != 0) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mAdView == adView) {
                                            resetAdView(width, height, posX, posY);
                                        }
                                    }
                                });
                                // The timer stops itself after posting the resize, while
                                // mCheckAdTimer keeps it until onHideAd() cancels it again.
                                timer.cancel();
                            }
                        }
                    }, 0, 1);
                }
            }
        });
    }

    /**
     * 隐藏广告
     * */
    public void hide() {
        // The AdView and the root stay attached and are only hidden, so show() can reuse them
        // without another create().
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("AdsUnity","Calling hide() on Android");
                mAdView.setVisibility(View.GONE);
                mAdView.pause();

                mRootLayout.setVisibility(View.GONE);
                mRootLayout.removeAllViews();

                onHideAd();
            }
        });



    }

    /**
     * 销毁广告
     * */
    public void destroy() {
        // The timer is cancelled first so no resize is posted for the AdView being destroyed.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("AdsUnity","Calling destroy() on Android");
                onHideAd();
                mAdView.destroy();
                mAdView = null;

                mRootLayout.setVisibility(View.GONE);
                mRootLayout.removeAllViews();
                ViewParent parent = mRootLayout.getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(mRootLayout);

                    // The root is nulled only if it had a ViewGroup parent, and a null root makes
                    // the next create() build and attach a fresh one.
                    mRootLayout = null;
                }
            }
        });
    }

    /**
     * Runs on the UI thread from hide() and destroy(); a second call finds the field null and does
     * nothing.
     */
    void onHideAd()
    {
        if(mCheckAdTimer != null)
        {
            mCheckAdTimer.cancel();
            mCheckAdTimer = null;
        }
    }

    /**
     * Fits the ad into the requested box, keeping its aspect ratio, 10 px short on the side that
     * limits it, and centered. Scaling works about the view's center, so orW and orH undo the
     * shift the scale causes.
     */
    void resetAdView(int w,int h, int x, int y)
    {
        DisplayMetrics dis = mActivity.getResources().getDisplayMetrics();
        int screenWidth = dis.widthPixels;
        int screenHeight = dis.heightPixels;

        if(mNativeType != 0 && mNativeType != 2)
        {
            int width = w == -1 ? screenHeight  : w;
            int height = h == -1 ? screenWidth : h;
            int posX = x == -1 ? (screenHeight-width)/2 : x;
            int posY = y == -1 ? (screenWidth-height)/2 : y;

            float scaleX;
            float scaleY;

            float adW = mAdView.getWidth() * 1.0f;
            float adH = mAdView.getHeight() * 1.0f;
            float wBh = adW/adH;

            float requestW = width * 1.0f;
            float requestH = height * 1.0f;
            float wBhN = requestW/requestH;

            // A lower width-to-height ratio than the box means height is the limit.
            if(wBh < wBhN){
                int offset = 10;
                requestH = requestH - offset;
                requestW = requestH * wBh;
                scaleX = requestW/adW;
                scaleY = requestH/adH;
            }else{
                int offset = 10;
                requestW = requestW - offset;
                requestH = requestW / wBh;
                scaleX = requestW/adW;
                scaleY = requestH/adH;
            }

            mAdLayout.setScaleX(scaleX);
            mAdLayout.setScaleY(scaleY);

            float scaleAdW = adW*scaleX;
            float scaleAdH = adH*scaleY;

            float scW = (width - scaleAdW)/2.0f;
            float scH = (height - scaleAdH)/2.0f;
            float orW = (adW - scaleAdW)/2.0f;
            float orH = (adH - scaleAdH)/2.0f;

            // Integer division: 801 wide by 600 high gives 100, not 100.5. This shift goes against
            // X and with Y to match the 90-degree turn about the center.
            float offsetHW = (width - height)/2;

            // As in addBlackBg(), the caller's y moves the ad along X and x moves it along Y.
            float transX = posY + scW - orW - offsetHW;
            float transY = posX + scH - orH + offsetHW;

            mAdLayout.setTranslationX(transX);
            mAdLayout.setTranslationY(transY);

            mAdLayout.setRotation(90);
        }
        else
        {
            int blackBgWidth = w == -1 ? screenWidth  : w;
            int blackBgHeight = h == -1 ? screenHeight : h;
            int posX = x == -1 ? (screenWidth-blackBgWidth)/2 : x;
            int posY = y == -1 ? (screenHeight-blackBgHeight)/2 : y;

            float scaleX;
            float scaleY;

            float adW = mAdView.getWidth() * 1.0f;
            float adH = mAdView.getHeight() * 1.0f;
            float wBh = adW/adH;

            float requestW = blackBgWidth * 1.0f;
            float requestH = blackBgHeight * 1.0f;
            float wBhN = requestW/requestH;

            // Example with a measured ad of 600x500 and a centered 800x600 box: 1.2 < 1.333, so
            // height limits; requestH 590, requestW 708, and both scales are 1.18.
            if(wBh < wBhN){
                int offset = 10;
                requestH = requestH - offset;
                requestW = requestH * wBh;
                scaleX = requestW/adW;
                scaleY = requestH/adH;
            }else{
                int offset = 10;
                requestW = requestW - offset;
                requestH = requestW / wBh;
                scaleX = requestW/adW;
                scaleY = requestH/adH;
            }

            mAdLayout.setScaleX(scaleX);
            mAdLayout.setScaleY(scaleY);

            float scaleAdW = adW*scaleX;
            float scaleAdH = adH*scaleY;

            float scW = (blackBgWidth - scaleAdW)/2.0f;
            float scH = (blackBgHeight - scaleAdH)/2.0f;
            float orW = (adW - scaleAdW)/2.0f;
            float orH = (adH - scaleAdH)/2.0f;

            // Same example on a 1080x1920 screen: posX 140, scW 46 and orW -54 give transX 240;
            // posY 660, scH 5 and orH -45 give transY 710.
            float transX = posX + scW - orW;
            float transY = posY + scH - orH;

            mAdLayout.setTranslationX(transX);
            // Negated because the layout is anchored at the bottom, so a positive transY moves it
            // up.
            mAdLayout.setTranslationY(-transY);

        }
    }

}
