/*
 * Displays a native ad from the com.facebook.ads SDK as an overlay covering the activity window,
 * either as a square card or as a long strip turned 90 degrees. The constructor attaches an empty
 * root layout, and create() inflates the ad template into a fixed 320x217 design box and starts
 * loading a batch of five ads. show() rebuilds the root with a coloured backdrop and the ad
 * holder, then scales and translates that box to fit the requested rectangle. updateAdView() binds
 * the manager's next ad into the template, either when a batch loads before any ad has been taken
 * or when a shown ad is hidden. Every view change runs through runOnUiThread, and mIsReady,
 * mIsLoading, mIsShow and mAdIndex are shared between those tasks and the SDK callbacks.
 */
package com.dorrafen.adlib.banner;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.dorrafen.adlib.ConfigData;
import com.dorrafen.adlib.DebugUtil;
import com.dorrafen.adlib.ResourcesHelper;

public class FbNative {
	/**
	 * Built afresh for each bound ad in updateAdView() and reattached by show() into a holder laid
	 * over the ad box.
	 */
	AdChoicesView				adChoicesView = null;
	private Activity 			mActivity = null;
	/**
	 * The inflated template. A non-null value makes create() refuse to run again, and destroy()
	 * sets it back to null.
	 */
	private RelativeLayout 		mAdView = null;
    /**
     * Overlay sized to match the decor view. show() and hide() empty it, and show() rebuilds its
     * children on each call.
     */
    RelativeLayout              mRootLayout;
    /**
     * Coloured backdrop that addBlackBg() sizes and places to the requested box.
     */
    RelativeLayout              mBgLayout;
    /**
     * Holds the template and is the view that show() scales, translates and, for LONG, rotates.
     */
    RelativeLayout              mAdLayout;
    /**
     * Replaced by a non-zero colour passed to create().
     */
    int                         mNativeBgColor = ConfigData.nativeAdDefColor;
    private final String TAG = FbNative.class.getSimpleName();

    /**
     * The views are built inside a runOnUiThread task, so the layout fields stay null until that
     * task runs. Tasks posted later by create() and show() from another thread run after it, in
     * posting order.
     */
    public FbNative(Activity activity) {
        mActivity = activity;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRootLayout = new RelativeLayout(mActivity);
                mBgLayout = new RelativeLayout(mActivity);
                mAdLayout = new RelativeLayout(mActivity);

                ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT);

                ((ViewGroup) mActivity.getWindow().getDecorView()).addView(mRootLayout, rootParams);

                DebugUtil.Log("admob: FBNative instance call from android.", DebugUtil.TAG_Native_CALL);

            }
        });
    }

    /**
     * SQUARE and SQUARE_ROTATION pin the ad layout to the bottom-left of the root, and the rotated
     * LONG pins it to the top-left. show() translates relative to this anchor.
     */
    void addAdLayout(){
        RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // LONG, or any value other than the two square types, gets only the left rule, so it
        // anchors top-left.
        if (mNativeType == SQUARE || mNativeType == SQUARE_ROTATION){
            adViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        adViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // show() calls this after addBlackBg(), so the ad holder is added later and draws above
        // the backdrop.
        mRootLayout.addView(mAdLayout, adViewParams);
    }
    /**
     * publisherId goes to NativeAdsManager as the placement id. nativeType is one of SQUARE,
     * SQUARE_ROTATION or LONG, and any other value takes the long layout paths.
     */
    public void create(final String publisherId, final int nativeType, final int nativeBgColor)
    {

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A second create() is ignored while a template exists. Only destroy() clears
                // mAdView.
                if (mAdView != null){
                    DebugUtil.Log("admob: create native ad view fail,it exist view.", DebugUtil.TAG_Native_CALL);
                    return;
                }

                mNativeType = nativeType;
                // The root stays hidden and empty until show() rebuilds it.
                mRootLayout.setVisibility(View.GONE);
                mRootLayout.removeAllViews();


                // 0 keeps the current colour, which is the ConfigData default on first use.
                if (nativeBgColor != 0) mNativeBgColor = nativeBgColor;
                mBgLayout.setBackgroundColor(mNativeBgColor);

                // Main Layout
                String layoutName = "htn_native_unit_long";
                if (mNativeType == SQUARE || mNativeType == SQUARE_ROTATION){
                    layoutName = "htn_native_unit";
                }



                // Add Ad Layout
                LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent, so its size comes only from adParams below.
                mAdView = (RelativeLayout) inflater.inflate(ResourcesHelper.getLayout(mActivity, layoutName), null);

                // The template is always 320x217 design pixels. show() scales the holder around
                // it, never this size.
                RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(designWidth, designHeight);
                adParams.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
                mAdLayout.addView(mAdView, adParams);


                // Long layout: fixed pixel sizes for the icon, the media image and the button.
                // Each cast assumes these views sit inside a LinearLayout in the template.
                if (mNativeType != SQUARE && mNativeType != SQUARE_ROTATION){
                    //nativeAdIcon
                    ImageView nativeAdIcon = (ImageView) mAdView.findViewById(ResourcesHelper.getId(mActivity, "nativeAdIcon"));
                    LinearLayout.LayoutParams adIconParams = (LinearLayout.LayoutParams) nativeAdIcon.getLayoutParams();
                    adIconParams.width = 77;
                    adIconParams.height = 77;
                    nativeAdIcon.setLayoutParams(adIconParams);

                    //nativeAdMedia
                    ImageView nativeAdMedia = (ImageView) mAdView.findViewById(ResourcesHelper.getId(mActivity, "nativeAdMedia"));
                    LinearLayout.LayoutParams mediaParams = (LinearLayout.LayoutParams) nativeAdMedia.getLayoutParams();
                    mediaParams.width = 148;
                    mediaParams.height = 77;
                    nativeAdMedia.setLayoutParams(mediaParams);

                    //nativeAdCallToAction
                    Button nativeButton = (Button) mAdView.findViewById(ResourcesHelper.getId(mActivity, "nativeAdCallToAction"));
                    LinearLayout.LayoutParams btnParams = (LinearLayout.LayoutParams) nativeButton.getLayoutParams();
                    btnParams.width = 83;
                    btnParams.height = 77;
                    nativeButton.setLayoutParams(btnParams);

                } else{
                    LinearLayout txLy =  (LinearLayout) mAdView.findViewById(ResourcesHelper.getId(mActivity, "nativeLyTx"));
                    LinearLayout.LayoutParams txLyParams = (LinearLayout.LayoutParams) txLy.getLayoutParams();
                    // With designHeight 217, integer division gives a text row 43 high and a 43x43
                    // icon, and the text column is 320*3/5 = 192 wide.
                    txLyParams.height = designHeight/5;
                    txLy.setLayoutParams(txLyParams);



                    ImageView nativeAdIcon = (ImageView) mAdView.findViewById(ResourcesHelper.getId(mActivity, "nativeAdIcon"));
                    LinearLayout.LayoutParams adIconParams = (LinearLayout.LayoutParams) nativeAdIcon.getLayoutParams();
                    adIconParams.width = designHeight/5;
                    adIconParams.height = designHeight/5;
                    nativeAdIcon.setLayoutParams(adIconParams);


                    LinearLayout nLy =  (LinearLayout) mAdView.findViewById(ResourcesHelper.getId(mActivity, "lyTx"));
                    LinearLayout.LayoutParams nLyParams =  (LinearLayout.LayoutParams) nLy.getLayoutParams();
                    nLyParams.width = designWidth*3/5;
                    nLy.setLayoutParams(nLyParams);
                }



                // Load a batch of 5 native ads.
                mIsLoading = true;
                // A batch of 5 matches the starting value of mAdIndex, which counts down the ads
                // taken from the batch.
                nativeAdsManager = new NativeAdsManager(mActivity, publisherId, 5);
                nativeAdsManager.loadAds(NativeAd.MediaCacheFlag.ALL);

                nativeAdsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        DebugUtil.Log("facebook: Load Success", DebugUtil.TAG_Native_CALL);
                        mIsReady = true;
                        mIsLoading = false;
                        // mAdIndex is still 5 only when no ad has been taken since the last batch,
                        // as on the first load, so the first ad is bound now. Once ads have been
                        // taken, the next ad is bound at the next hide() instead.
                        if (mAdIndex == 5 && mAdView != null){
                            updateAdView();
                        }

                        // A new batch is available, so the countdown restarts at 5.
                        mAdIndex = 5;
                    }

                    @Override
                    public void onAdError(AdError adError) {
                        // Only the loading flag is cleared, so a later isLoaded() call with
                        // mIsReady still false starts another load.
                        mIsLoading = false;
                        DebugUtil.Log( "facebook:" +"Load Failed!" + "Code=" + adError.getErrorCode() + " Mes=" + adError.getErrorMessage(), DebugUtil.TAG_Native_CALL);
                    }
                });

                DebugUtil.Log("facebook:Init Success call from android", DebugUtil.TAG_Native_CALL);
            }
        });
    }

    /**
     * When neither ready nor loading, this starts loadAd() and returns false. In the shown code
     * mIsReady is set only on success and is never cleared, so after the first successful load
     * this always returns true.
     */
    public boolean isLoaded(){
        Log.d(TAG, "Calling isLoaded() on Android mIsReady=" + mIsReady + " mIsLoading" + mIsLoading);
        if (mIsReady == false && mIsLoading == false){
            DebugUtil.Log( "facebook:" + "LoadLoad in Ready... from android", DebugUtil.TAG_Native_CALL);
            mIsLoading = true;
            loadAd();
        }
        return mIsReady;
    }

    /**
     * Needs create() to have run first, since nativeAdsManager is made there.
     */
    public void loadAd(){
		mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Calling loadAdNative() on Android");
                mIsLoading = true;
                // Uses the no-argument loadAds, without the media cache flag passed in create().
                nativeAdsManager.loadAds();
            }
        });
    }

    private int mNativeType;
    /**
     * Instance constants compared against mNativeType. The two square values behave the same
     * throughout this class.
     */
    public final int SQUARE = 0, SQUARE_ROTATION = 1, LONG = 2;

    /**
     * A width or height of -1 means full screen, and an x or y of -1 means centred. Example for a
     * square ad on a 1080x1920 screen: width 1080 and height -1 become 1080x1920 with x 0 and y 0,
     * placed x from the left and y up from the bottom.
     */
    void addBlackBg(int _width, int _height, int _x, int _y){
        DisplayMetrics outMetrics = mActivity.getResources().getDisplayMetrics();
        int screenWidth = outMetrics.widthPixels;
        int screenHeight = outMetrics.heightPixels;

        if (mNativeType == SQUARE || mNativeType == SQUARE_ROTATION){
            if (_width == -1) _width = screenWidth;
            if (_height == -1) _height = screenHeight;
            if (_x == -1) _x =(screenWidth-_width)/2;
            if (_y == -1) _y =(screenHeight-_height)/2;
            RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(_width,_height);
            bgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            bgParams.leftMargin = _x ; // Translate X
            bgParams.bottomMargin = _y ;  // Translate Y
            mRootLayout.addView(mBgLayout,bgParams);
        }else{
            // For LONG the box lies along the rotated axes, so its width defaults to the screen
            // height and its height to the screen width.
            if (_width == -1) _width = screenHeight;
            if (_height == -1) _height = screenWidth;
            if (_x == -1) _x =(screenHeight-_width)/2;
            if (_y == -1) _y =(screenWidth-_height)/2;
            // Rotation type
            RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(_height,_width);
            mRootLayout.addView(mBgLayout,bgParams);

            mBgLayout.setTranslationX(_y ); // Inverted Y/X Mapping
            mBgLayout.setTranslationY(_x );

        }


    }


    /**
     * Fixed design size of the template. All scaling in show() is relative to this size.
     */
    int designWidth = 320, designHeight = 217;
	private NativeAdsManager nativeAdsManager = null;
    private boolean mIsReady = false, mIsShow = false, mIsLoading = false;
    /**
     * Counts the ads left in the current batch. updateAdView() decrements it, and reaching 0
     * starts a new batch unless one is already loading.
     */
    private int mAdIndex = 5; // Only Support for 5 ads
    /**
     * A w or h of -1 means full screen, and an x or y of -1 means centred, as in addBlackBg. For
     * LONG the box is measured along the rotated axes.
     */
    public void show(final int width, final int height, final int x, final int y){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Copies of the arguments, so the -1 defaults can be filled in below.
                int w = width, h = height, px = x, py = y;
                mIsShow = true;
                DisplayMetrics outMetrics = mActivity.getResources().getDisplayMetrics();
                int screenWidth = outMetrics.widthPixels;
                int screenHeight = outMetrics.heightPixels;
				// show() before create(), or after destroy(), only logs an error.
				if (mRootLayout == null || mAdView == null){
					Log.e(TAG, "show native ad fail,rootlayout is null");
					return;
				}
                mRootLayout.setVisibility(View.VISIBLE);
                // The backdrop is added first and the ad holder second, so the ad draws on top.
                mRootLayout.removeAllViews();
                addBlackBg(w, h, px, py);
                addAdLayout();
                // These are the same defaults as in addBlackBg(), repeated here because that
                // method fills in only its own copies.
                if (mNativeType == SQUARE || mNativeType == SQUARE_ROTATION){
                    if (w == -1) w = screenWidth;
                    if (h == -1) h = screenHeight;
                    if (px == -1) px =(screenWidth-w)/2;
                    if (py == -1) py =(screenHeight-h)/2;
                }else{
                    if (w == -1) w = screenHeight;
                    if (h == -1) h = screenWidth;
                    if (px == -1) px =(screenHeight-w)/2;
                    if (py == -1) py =(screenWidth-h)/2;
                }

                // Resize Ad View
                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) mAdLayout.getLayoutParams();
                // Resets the holder to the design size on each show, so the scale factors below
                // apply to 320x217.
                lParams.width = designWidth;
                lParams.height = designHeight;
                mAdLayout.setLayoutParams(lParams);

                // Scale ADLayout
                float scaleX, scaleY;
                // Fits the 320:217 design inside w x h without distortion, so scaleX and scaleY
                // always come out equal. Example: w 1080 and h 1920 give 1080/320 = 3.375 on both
                // axes, making the ad about 732 pixels tall.
                float wBh  = designWidth*1.0f/(designHeight*1.0f);

                float wBhN  = w*1.0f/(h*1.0f);
                // The design ratio is 320/217, about 1.475. A wider box is limited by its height.
                // Example: w 1920 and h 1080 give nH 1080, nW about 1593, and a scale of about
                // 4.98 on both axes.
                if (wBh < wBhN){
                    // Full Scale Y
                    float nH = h;
                    float nW = nH*wBh;
                    scaleX =  nW/designWidth;
                    scaleY =  nH/designHeight;
                }else{
                    // Full Scale X
                    float nW = w;
                    float nH = nW/wBh;
                    scaleX =  nW/designWidth;
                    scaleY =  nH/designHeight;
                }
                mAdLayout.setScaleX(scaleX);
                mAdLayout.setScaleY(scaleY);

                // Scale and rotation pivot on the layout's centre, so this shift moves that centre
                // to the centre of the box. Example: w 1080 and px 0 give transX -380 and
                // translation 380, which puts the centre at 160 + 380 = 540.
                float transX = (designWidth - w)/2.0f;
	            float transY = (designHeight - h)/2.0f;
                // For the square types, x is measured from the left and y up from the bottom
                // anchor, so an upward move is a negative Y translation. Example: h 1920 and py 0
                // give transY -851.5 and translation -851.5, which lifts the centre to 108.5 +
                // 851.5 = 960.
                if (mNativeType == SQUARE || mNativeType == SQUARE_ROTATION) {
                    mAdLayout.setTranslationX(px - transX);
                    mAdLayout.setTranslationY(-(py - transY));
                }else{
                    // The 90 degree turn swaps the box's sides about the layout centre, and
                    // transAx corrects the offset between its width and height. (w - h)/2 uses
                    // integer division, so an odd difference drops half a pixel.
                    float transAx = (w - h)/2;
                    mAdLayout.setTranslationX((py ) - transX -transAx  );
                    mAdLayout.setTranslationY(px - transY + transAx);
                    mAdLayout.setRotation(90);
                }



                // adChoicesView exists only once updateAdView() has bound an ad. Its holder is
                // sized and placed like the box, so the view sits in the box's bottom-left corner,
                // turned with the box for LONG.
                if (adChoicesView != null){
                    RelativeLayout adChR = new RelativeLayout(mActivity);
                    RelativeLayout.LayoutParams cParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    cParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    cParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    // A show without a hide before it finds the view still in the last show's holder.
                    if (adChoicesView.getParent() != null) {
                        ((ViewGroup) adChoicesView.getParent()).removeView(adChoicesView);
                    }
                    adChR.addView(adChoicesView,cParams);

                    if (mNativeType == SQUARE || mNativeType == SQUARE_ROTATION){
                        RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(w,h);
                        bgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        bgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        bgParams.leftMargin = px ; // Translate X
                        bgParams.bottomMargin = py;  // Translate Y
                        mRootLayout.addView(adChR,bgParams);
                    }else{
                        RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(w,h);
                        float transAx = (w - h)/2;
                        mRootLayout.addView(adChR,bgParams);
                        adChR.setTranslationX((py ) - transAx);
                        adChR.setTranslationY(px + transAx);
                        adChR.setRotation(90);
                    }
                }

            }
        });
    }

    /**
     * Hiding an ad that was shown binds the next ad for the next show(). A hide() without a show()
     * before it does not advance to the next ad.
     */
    public void hide(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
				Log.d(TAG, "Calling hide() on Android");
                mRootLayout.setVisibility(View.GONE);
                mRootLayout.removeAllViews();
                if (mIsShow) {
                    updateAdView();
                }
                mIsShow = false;
            }
        });
    }

	/**
	 * Clearing mAdView lets a later create() pass its guard. The root is detached and set to null
	 * only when its parent is a ViewGroup.
	 */
	public void destroy(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Calling destroy() on Android");
                mAdView = null;
                mRootLayout.setVisibility(View.GONE);
                ViewParent parentView = mRootLayout.getParent();
                if (parentView != null && parentView instanceof ViewGroup) {
                    ((ViewGroup)parentView).removeView(mRootLayout);
                    mRootLayout=null;
                }

            }
        });
    }



    /**
     * Takes the manager's next ad and does nothing when it returns null. Example: starting from 5,
     * the fifth bind brings mAdIndex to 0, which requests a new batch unless one is already
     * loading, and onAdsLoaded then resets the count to 5.
     */
    private void updateAdView() {
        NativeAd nativeAd = nativeAdsManager.nextNativeAd();

        if (nativeAd != null) {
            mAdIndex--;
            if (mAdIndex <= 0){
                if (!mIsLoading){
                    DebugUtil.Log( "FB: LoadLoad in Update...", DebugUtil.TAG_Native_CALL);
                    mIsLoading = true;
                    nativeAdsManager.loadAds();
                }
            }


            // Replaces the view from the previous ad. show() attaches the new one.
            adChoicesView = new AdChoicesView(mActivity, nativeAd);

            ImageView nativeAdIcon = (ImageView) mAdView.findViewById(ResourcesHelper.getId(mActivity, "nativeAdIcon"));
            TextView nativeAdTitle = (TextView) mAdView.findViewById(ResourcesHelper.getId(mActivity, "nativeAdTitle"));
            ImageView nativeAdMedia = (ImageView) mAdView.findViewById(ResourcesHelper.getId(mActivity, "nativeAdMedia"));
            Button nativeAdCallToAction = (Button) mAdView.findViewById(ResourcesHelper.getId(mActivity, "nativeAdCallToAction"));

            // Setting the Text
            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
            nativeAdTitle.setText(nativeAd.getAdTitle());

            // Downloading and setting the ad icon.
            NativeAd.Image adIcon = nativeAd.getAdIcon();
            NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

            // Download and setting the cover image.
            NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();

            NativeAd.downloadAndDisplayImage(adCoverImage, nativeAdMedia);
            // The whole holder is registered, so a tap anywhere on the card counts as an
            // interaction with the ad.
            nativeAd.registerViewForInteraction(mAdLayout);
        }
    }

}
