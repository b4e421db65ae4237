/*
 * Shows a Google Mobile Ads AdView as an overlay on top of an Activity's window, placed and scaled
 * into a caller-given rectangle. The constructor attaches a full-screen root layout to the
 * window's decor view, and create() builds the AdView inside an ad layout. isLoaded() starts
 * loading on demand, and the ad listener keeps the ready and loading flags. show() rebuilds the
 * background and ad layouts, then resetAdView() fits the ad once it has a measured width, polling
 * on a Timer if needed. Types 0 and 2 are upright; any other type swaps width and height and
 * rotates the ad 90 degrees. All view work is posted with runOnUiThread.
 */
package com.dorrafen.adlib.nativead;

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
import com.dorrafen.adlib.ConfigData;
import com.dorrafen.adlib.DebugUtil;

import java.util.Timer;
import java.util.TimerTask;

public class AdmNative {
	private final String TAG = AdmNative.class.getSimpleName();
	
	private Activity mActivity;
	private AdView mAdView;
	/**
	 * 0 or 2 selects the upright layout and a medium rectangle; any other value selects the
	 * rotated layout and a large banner.
	 */
	private int mNativeType;
	private int mNativeBgColor = ConfigData.nativeAdDefColor;
	RelativeLayout mRootLayout;
	RelativeLayout mBgLayout;
	RelativeLayout mAdLayout;
	Timer mCheckAdTimer = null;
	/**
	 * Written by the ad listener on the UI thread and read by isLoaded() on the caller's thread.
	 */
	boolean mIsReady = false;
	boolean mIsLoading = false;
	
    /**
     * The layouts stay null until this runnable runs. A create() called afterwards is posted to
     * the same UI thread, so it runs after them and finds the layouts built.
     */
    public AdmNative(Activity activity) {
        this.mActivity = activity;
        this.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	mRootLayout = new RelativeLayout(mActivity);
            	mBgLayout = new RelativeLayout(mActivity);
            	mAdLayout = new RelativeLayout(mActivity);
            		
            	ViewGroup.LayoutParams rootViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            	ViewGroup root = (ViewGroup) mActivity.getWindow().getDecorView();
            	root.addView(mRootLayout, rootViewParams);
  
                Log.d(TAG, "Calling NativeAd() on Android");
            }
        });
    }
	
	/**
	 * A -1 argument falls back to a default. For example, on a 1080x1920 screen, w=-1, h=600,
	 * x=-1, y=-1 give w=1080, x=0 and y=(1920-600)/2=660, measured as a margin from the
	 * bottom-left corner.
	 */
	void addBlackBg(int w, int h, int x, int y)
	{
		DisplayMetrics dis = mActivity.getResources().getDisplayMetrics();		
		int device_width = dis.widthPixels;
		int device_height = dis.heightPixels;
		
		if (mNativeType == 0 || mNativeType == 2)
		{
			if (w == -1)
			{
				w = device_width;
			}
			if (h == -1)
			{
				h = device_height;
			}
			if (x == -1)
			{
				x = (device_width - w) / 2;
			}
			if (y == -1)
			{
				y = (device_height - h) / 2;
			}
			
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(w, h);
			rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rl.leftMargin = x;
			rl.bottomMargin = y;
			
			mRootLayout.addView(mBgLayout, rl);
		}
		else
		{
			if (w == -1)
			{
				w = device_height;
			}
			if (h == -1)
			{
				h = device_width;
			}
			if (x == -1)
			{
				x = (device_height - w) / 2;
			}
			if (y == -1)
			{
				y = (device_width - h) / 2;
			}
			
			mRootLayout.addView(mBgLayout, new RelativeLayout.LayoutParams(h, w));	

			mBgLayout.setTranslationX(y);
			mBgLayout.setTranslationY(x);
		}
	}
	
	void addAdLayout()
	{
		RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
	                RelativeLayout.LayoutParams.WRAP_CONTENT,
	                RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The upright layout is anchored to the bottom, matching the bottom margin in addBlackBg,
		// so resetAdView moves it with a negative Y translation.
		if (mNativeType == 0 || mNativeType == 2)
		{
			l.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		l.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		mRootLayout.addView(mAdLayout, l);
	}
	
    public void create(final String publisherId,final int nativeType,final int bgColor) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	// Only one AdView can exist at a time, so destroy() must run before create() is
            	// called again.
            	if (mAdView != null)
            	{
            		Log.e(TAG, "create native ad view fail,it exist view.");
            		return;
            	}
            	
            	mNativeType = nativeType;
            	// After destroy() the root is built and attached again, as the constructor does.
            	if (mRootLayout == null)
            	{
            		mRootLayout = new RelativeLayout(mActivity);
            		((ViewGroup) mActivity.getWindow().getDecorView()).addView(mRootLayout,
            				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            	}
            	// Keeps the overlay hidden and empty until show() adds the background and ad
            	// layouts.
            	mRootLayout.setVisibility(View.GONE);
            	mRootLayout.removeAllViews();
            	
            	// Zero keeps the current color.
            	if (bgColor != 0)
            	{
            		mNativeBgColor = bgColor;
            	}
            	mBgLayout.setBackgroundColor(mNativeBgColor);	
            	mAdView = new AdView(mActivity);
            	mAdView.setAdUnitId(publisherId);
            	AdSize adSize = AdSize.LARGE_BANNER;
            	if (nativeType == 0 || nativeType == 2)
            	{
            		adSize = AdSize.MEDIUM_RECTANGLE;
            	}
            	mAdView.setAdSize(adSize);
            	mAdView.setAdListener(new AdListener() {
            	    @Override public void onAdClosed() {
            	    }
            	    @Override public void onAdFailedToLoad(int errorCode) {
            	    	mIsReady = false;
            	    	mIsLoading = false;
            	    	DebugUtil.Log(TAG, "on ad loaded failed called from android");
            	    }
            	    @Override public void onAdLeftApplication() {
            	    }
            	    @Override public void onAdOpened() {
            	    }
            	    @Override public void onAdLoaded() {
            	    	mIsLoading = false;
            	    	mIsReady = true;
            	    	DebugUtil.Log(TAG, "on ad loaded called from android");
            	    }
            	});
            	mAdLayout.addView(mAdView);
                Log.d(TAG, "Calling createNative() on Android");
            }
        });
    }

    /**
     * Any code other than the four listed returns an empty string and logs a warning.
     */
    public String getErrorReason(int errorCode) {
	String errorReason = "";
        switch (errorCode) {
        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
            errorReason = "Internal error";
            break;
        case AdRequest.ERROR_CODE_INVALID_REQUEST:
            errorReason = "Invalid request";
            break;
        case AdRequest.ERROR_CODE_NETWORK_ERROR:
            errorReason = "Network Error";
            break;
        case AdRequest.ERROR_CODE_NO_FILL:
            errorReason = "No fill";
            break;
        default:
            Log.w(TAG, String.format("Unexpected error code: %s", errorCode));
            break;
        }
	return errorReason;
    }

    /**
     * Returns the current flag, not the result of the load. The first call while idle starts a
     * load and returns false, and later calls return true once onAdLoaded has run. Setting
     * mIsLoading here, before the posted load runs, keeps repeated calls from queuing more loads.
     */
    public boolean isLoaded() {
        Log.d(TAG, "Calling isLoaded() on Android mIsReady=" + mIsReady + " mIsLoading" + mIsLoading);
        if (!mIsReady && !mIsLoading)
        {
        	Log.d(TAG, "Calling isLoaded() on Android");
        	mIsLoading = true;
        	loadAd();
        }
        
        return mIsReady;
    }

    public void loadAd() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	Log.d(TAG, "Calling load ad on Android");
            	mIsLoading = true;
            	// The result arrives through the listener set in create(), which updates both
            	// flags.
            	mAdView.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    public void show(final int w, final int h,final int x,final int y) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	if(mRootLayout != null && mAdView != null)
            	{
            		DebugUtil.Log(TAG, "on ad show native called from android");
            		mRootLayout.setVisibility(View.VISIBLE);
            		// Clears the layouts from any earlier show() or create(), so each call adds
            		// exactly one background and one ad layout.
            		mRootLayout.removeAllViews();
                	addBlackBg(w,h, x,y);
                	addAdLayout();
                	
                	mAdView.setVisibility(View.VISIBLE);
                	mAdView.resume();
                	
                    Log.d(TAG, "Calling showNative() on Android");
                    
                    // A width that is already measured, as on a later show(), lets the layout run
                    // at once.
                    if (mAdView.getWidth() != 0)
                    {
                    	resetAdView(w, h, x, y);
                    } 
                    else
                    {
                    	// Cancels the poll of an earlier show(), so only one timer drives the
                    	// layout.
                    	if (mCheckAdTimer != null)
                    	{
                    		mCheckAdTimer.cancel();
                    		mCheckAdTimer = null;
                    	}
                    	
                    	// poll until the ad view has been measured, then lay it out
                    	final AdView adView = mAdView;
                    	final Timer timer = new Timer();
                    	mCheckAdTimer = timer;
                    	// Polls every 1 ms on the timer thread, on this show's view and timer, which
                    	// hide() and destroy() do not null. The layout change is posted to the UI
                    	// thread and applies only while that view is still the ad's, then the timer
                    	// stops itself.
                    	timer.schedule(new TimerTask() {
                    		@Override
                    		public void run() {
                    			if (adView.getWidth() != 0)
                    			{
                    				mActivity.runOnUiThread(new Runnable() {
                    		            @Override
                    		            public void run() {
                    		            	if (mAdView == adView)
                    		            	{
                    		            		resetAdView(w, h, x, y);
                    		            	}
                    		            }
                    				});
                    				
                    				timer.cancel();
                    			}
                    		}
                    	}, 0, 1);
                    }
            	}
            	else
            	{
            		Log.e(TAG, "show native ad fail,rootlayout is null");
            	}
            }
        });
    }

    public void hide() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	Log.d(TAG, "Calling hide() on Android");
            	
            	// Pausing stops ad activity while it is hidden. The views are detached from the
            	// root, and show() adds them back.
            	mAdView.setVisibility(View.GONE);
            	mAdView.pause();
            	
            	mRootLayout.setVisibility(View.GONE);
            	mRootLayout.removeAllViews();

            	onHideAd();
            }
        });
    }
    
    public void destroy() {
    	mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	Log.d(TAG, "Calling destroy() on Android");
            	// Cancels any polling timer first. Because mAdView is then set to null, a layout
            	// change that was already posted no longer matches and is skipped.
            	onHideAd();
            	mAdView.destroy();
            	mAdView = null;
            	
            	mRootLayout.setVisibility(View.GONE);
            	mRootLayout.removeAllViews();
            	// The root is set to null only after it is detached, which makes the next create()
            	// build and attach a new one.
            	ViewParent parentView = mRootLayout.getParent();
            	if (parentView != null)
            	{
            		if (parentView instanceof ViewGroup)
	            	{
            			((ViewGroup) parentView).removeView(mRootLayout);
            			mRootLayout = null;
	            	}
            	}
            }
        });
    }
    
    void onHideAd()
    {
    	if (mCheckAdTimer != null)
		{
    		mCheckAdTimer.cancel();
    		mCheckAdTimer = null;
		}
    }
    
    /**
     * Fits the measured AdView inside the box with its aspect ratio kept, leaving 5 px on each
     * side of the tighter axis, then centres it. For example, a 300x250 ad (ratio 1.2) in a
     * 1080x600 box (ratio 1.8) is limited by height: the scale is 590/250=2.36, giving 708x590.
     */
    void resetAdView(final int input_width, final int input_height, final int input_x, final int input_y)
    {
    	int w = input_width;
    	int h = input_height;
    	int x = input_x;
    	int y = input_y;
    	
    	DisplayMetrics dis = mActivity.getResources().getDisplayMetrics();		
		int device_width = dis.widthPixels;
		int device_height = dis.heightPixels;
    	
    	if (mNativeType != 0 && mNativeType != 2)
    	{
    		if (w == -1)
			{
				w = device_height;
			}
			if (h == -1)
			{
				h = device_width;
			}
			if (x == -1)
			{
				x = (device_height - w) / 2;
			}
			if (y == -1)
			{
				y = (device_width - h) / 2;
			}

			// Same arithmetic as the upright branch below, except that temp_diff and the 90-degree
			// rotation move the box into the swapped axes.
			float ratio = (mAdView.getWidth() * 1.0f) / (mAdView.getHeight() * 1.0f);
			float newRatio = (w * 1.0f) / (h * 1.0f);
			float newScaleX = 1.0f;
			float newScaleY = 1.0f;

			if (ratio < newRatio)
			{
				newScaleX = ((h - 10) * ratio) / mAdView.getWidth();
				newScaleY = (h - 10) * 1.0f / mAdView.getHeight();
			}
			else
			{
				newScaleX = (w - 10) * 1.0f / mAdView.getWidth();
				newScaleY = (w - 10) / ratio / mAdView.getHeight();
			}

			mAdLayout.setScaleX(newScaleX);
			mAdLayout.setScaleY(newScaleY);

			float newW = mAdView.getWidth() * newScaleX;
			float newH = mAdView.getHeight() * newScaleY;
			float temp_x = (w - newW) / 2.0f;
			float temp_y = (h - newH) / 2.0f;
			float temp_width = (mAdView.getWidth() - newW) / 2.0f;
			float temp_height = (mAdView.getHeight() - newH) / 2.0f;
			// The cast to float happens after the integer division, so an odd w-h loses its half.
			float temp_diff = (w - h) / 2;		

			mAdLayout.setTranslationX(y + temp_x - temp_width - temp_diff);
			mAdLayout.setTranslationY(x + temp_y - temp_height + temp_diff);
			mAdLayout.setRotation(90.0f);				
    	}
    	else
    	{
			if (w == -1)
			{
				w = device_width;
			}
			if (h == -1)
			{
				h = device_height;
			}
			if (x == -1)
			{
				x = (device_width - w) / 2;
			}
			if (y == -1)
			{
				y = (device_height - h) / 2;
			}

			float ratio = (mAdView.getWidth() * 1.0f) / (mAdView.getHeight() * 1.0f);
			float newRatio = (w * 1.0f) / (h * 1.0f);
			float newScaleX = 1.0f;
			float newScaleY = 1.0f;

			if (ratio < newRatio)
			{
				newScaleX = ((h - 10) * ratio) / mAdView.getWidth();
				newScaleY = (h - 10) * 1.0f / mAdView.getHeight();
			}
			else
			{
				newScaleX = (w - 10) * 1.0f / mAdView.getWidth();
				newScaleY = (w - 10) / ratio / mAdView.getHeight();
			}	
				
			mAdLayout.setScaleX(newScaleX);
			mAdLayout.setScaleY(newScaleY);

			// Scaling pivots on the view's centre by default, so temp_width and temp_height undo
			// the spread of that centre growth. In the 708x590 example, temp_x=186 and
			// temp_width=-204, so translationX is x+390, while temp_y=5 and temp_height=-170.
			float newW = mAdView.getWidth() * newScaleX;
			float newH = mAdView.getHeight() * newScaleY;
			float temp_x = (w - newW) / 2.0f;
			float temp_y = (h - newH) / 2.0f;
			float temp_width = (mAdView.getWidth() - newW) / 2.0f;
			float temp_height = (mAdView.getHeight() - newH) / 2.0f;				

			mAdLayout.setTranslationX(x + temp_x - temp_width);
			// Negated because the layout is aligned to the parent's bottom, so a positive y has to
			// move it upward.
			mAdLayout.setTranslationY(-(y + temp_y - temp_height));
    	}
    }
}
