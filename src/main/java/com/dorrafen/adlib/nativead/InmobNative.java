/*
 * Shows an InMobi native ad in an overlay laid over the activity's decor view, filled from an
 * inflated template and scaled into a box the caller gives. The constructor adds an empty root
 * overlay on the UI thread. create() inflates the template for the chosen type, sizes its
 * children, builds the InMobiNative and starts a load, and its listener fills the template through
 * updateAdView() when content arrives. show() rebuilds the overlay from a coloured background
 * layer and the ad layer, then scales and moves the ad into the box, rotating it 90 degrees for
 * type 1. hide() clears the overlay and reloads if the ad was shown. mIsReady and mIsLoading are
 * shared by the listener, isLoaded(), loadAd() and hide(); isLoaded() starts a load only when
 * neither is set.
 */
package com.dorrafen.adlib.nativead;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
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

import com.dorrafen.adlib.ConfigData;
import com.dorrafen.adlib.DebugUtil;
import com.dorrafen.adlib.ResourcesHelper;
import com.dorrafen.adlib.UtilHelper;
import com.dorrafen.adlib.banner.InmobiBanner;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class InmobNative {
    /**
     * Type codes for create(); show() and addBlackBg() rotate only SQUARE_ROTATION, and anchor the
     * other two types to the bottom-left corner.
     */
    public final int SQUARE = 0;
    public final int LONG = 2;
    public final int SQUARE_ROTATION = 1;
    private final String TAG = InmobNative.class.getSimpleName();
    private int mNativeType;// 0: SQUARE 320*217; 1: SQUARE_ROTATION 320*217; 2: LONG 320*100
    /**
     * Background colour of mBgLayout; create() replaces it only with a nonzero colour.
     */
    private int mNativeBgColor = ConfigData.nativeAdDefColor;
    /**
     * mRootLayout is the full-window overlay; mBgLayout is the coloured backdrop sized by
     * addBlackBg(); mAdLayout holds the template and is the view that show() scales, moves and
     * rotates.
     */
    RelativeLayout mRootLayout,mBgLayout;
    RelativeLayout mAdLayout;
    private InMobiNative mNativeAd = null;
    /**
     * Set once by create(); while it is non-null, later create() calls take the else branch and do
     * nothing.
     */
    private RelativeLayout mAdView = null;
    /**
     * Unscaled template size that create() sets (320x217 or 320x100) and show() scales from.
     */
    private int mDesignWidth = 0;
    private int mDesignHeight = 0;
    boolean mIsReady = false;
    boolean mIsLoading = false;
    /**
     * Set by show() and cleared by hide(), so hide() reloads only after a show.
     */
    boolean mIsShow = false;

    /**
     * URLs of the ad now in the template; setImg() applies a finished image only if its URL still
     * matches one of these.
     */
    private String mIconUrl = null,mScreenshotUrl = null;
    private Activity mActivity;

    /**
     * The three layouts exist only after this runnable runs; the other methods that touch them
     * also post to the UI thread, so they run after it.
     */
    public InmobNative(Activity activity) {
        mActivity = activity;
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mRootLayout = new RelativeLayout(mActivity);
                mBgLayout = new RelativeLayout(mActivity);
                mAdLayout = new RelativeLayout(mActivity);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT );
                ViewGroup view =  (ViewGroup)mActivity.getWindow().getDecorView();
                // The overlay fills the decor view and draws above the activity's content.
                view.addView(mRootLayout, layoutParams);
                Log.d(TAG, "Calling InmobNative() on Android");
            }
        });
    }

    /**
     * publisherId must have exactly two entries: [0] goes to InitImSdk and [1] is parsed as the
     * long placement id. Types 0 and 1 use the square template; every other value uses the long
     * one.
     */
    public void create(final String[] publisherId, final int nativeType, final int bgColor) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdView == null && publisherId != null && publisherId.length == 2) {
                    mNativeType = nativeType;
                    // The overlay stays hidden and empty until show() fills it.
                    mRootLayout.setVisibility(RelativeLayout.GONE);
                    mRootLayout.removeAllViews();
                    // 0 keeps the default colour.
                    if (bgColor != 0) {
                        mNativeBgColor = bgColor;
                    }
                    mBgLayout.setBackgroundColor(mNativeBgColor);

                    InmobiBanner.InitImSdk(mActivity, publisherId[0]);

                    String layoutName = "htn_native_unit_long";
                    if (mNativeType == SQUARE || mNativeType == SQUARE_ROTATION) {
                        layoutName = "htn_native_unit";
                        mDesignWidth = 320;
                        mDesignHeight = 217;
                    }else {
                        mDesignWidth = 320;
                        mDesignHeight = 100;
                    }
                    LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    mAdView = (RelativeLayout) inflater.inflate(ResourcesHelper.getLayout(mActivity, layoutName), null);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mDesignWidth, mDesignHeight);
                    // -1 is RelativeLayout's TRUE value for rules like CENTER_IN_PARENT.
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                    // mAdLayout is not attached yet; addAdLayout() adds it to the root in show().
                    mAdLayout.addView(mAdView, lp);


                    if (mNativeType == SQUARE || mNativeType == SQUARE_ROTATION) {
                        LinearLayout txLy = (LinearLayout) mAdView.findViewById(ResourcesHelper.getId(mActivity, "nativeLyTx"));
                        LinearLayout.LayoutParams nLp = (LinearLayout.LayoutParams) txLy.getLayoutParams();
                        // Square template: the text row and icon get one fifth of the design
                        // height, so 217 / 5 = 43 px with integer division, and the text column
                        // gets 320 * 3 / 5 = 192 px.
                        nLp.height = mDesignHeight / 5;
                        txLy.setLayoutParams(nLp);

                        ImageView  nativeAdIcon = (ImageView) mAdView.findViewById(ResourcesHelper.getId(mActivity, "nativeAdIcon"));
                        nLp = (LinearLayout.LayoutParams) nativeAdIcon.getLayoutParams();
                        nLp.width = mDesignHeight/ 5;
                        nLp.height = mDesignHeight / 5;
                        nativeAdIcon.setLayoutParams(nLp);

                        LinearLayout nTxLy = (LinearLayout) mAdView.findViewById(ResourcesHelper.getId(mActivity, "lyTx"));
                        nLp = (LinearLayout.LayoutParams) nTxLy.getLayoutParams();
                        nLp.width = mDesignWidth * 3 / 5;
                        nTxLy.setLayoutParams(nLp);

                    }else {
                        ImageView  nativeAdIcon = (ImageView) mAdView.findViewById(ResourcesHelper.getId(mActivity, "nativeAdIcon"));
                        LinearLayout.LayoutParams nLp = (LinearLayout.LayoutParams) nativeAdIcon.getLayoutParams();
                        // Long template uses fixed sizes: icon 77, media 148 and button 83 wide,
                        // which is 308 of the 320 width, all 77 tall within the 100 height.
                        nLp.width = 77;
                        nLp.height = 77;
                        nativeAdIcon.setLayoutParams(nLp);


                        ImageView  nativeAdMedia = (ImageView) mAdView.findViewById(ResourcesHelper.getId(mActivity, "nativeAdMedia"));
                        nLp = (LinearLayout.LayoutParams) nativeAdMedia.getLayoutParams();
                        nLp.width = 148;
                        nLp.height =77;
                        nativeAdMedia.setLayoutParams(nLp);

                        Button  nativeButton = (Button) mAdView.findViewById(ResourcesHelper.getId(mActivity, "nativeAdCallToAction"));
                        nLp = (LinearLayout.LayoutParams) nativeButton.getLayoutParams();
                        nLp.width = 83;
                        nLp.height = 77;
                        nativeButton.setLayoutParams(nLp);
                    }


                    // If publisherId[1] is not a number, the id stays 0 and the ad is still built
                    // and loaded with it.
                    Long placementId = 0L;
                    try {
                        placementId = Long.parseLong(publisherId[1]);
                    }catch (Exception e){
                        Log.e(TAG, "IM:ID is not Long type NativeAd");
                    }

                    // On success the flags change before updateAdView(). If the content cannot be
                    // parsed, mIsReady goes back to false, so isLoaded() sees neither flag set and
                    // starts a new load.
                    mNativeAd = new InMobiNative(placementId,new InMobiNative.NativeAdListener(){

                        @Override
                        public void onAdLoadSucceeded(InMobiNative inMobiNative) {
                            DebugUtil.Log("IM: Load Success", DebugUtil.TAG_Native_CALL);
                            mIsLoading = false;
                            mIsReady = true;
                            try {
                                updateAdView();
                            }catch (Exception e){
                                mIsReady = false;
                                e.printStackTrace();
                            }


                        }

                        @Override
                        public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
                            // mIsReady stays false after a failure, so the next isLoaded() poll
                            // retries.
                            mIsLoading = false;
                        }

                        @Override
                        public void onAdDismissed(InMobiNative inMobiNative) {

                        }

                        @Override
                        public void onAdDisplayed(InMobiNative inMobiNative) {

                        }

                        @Override
                        public void onUserLeftApplication(InMobiNative inMobiNative) {

                        }
                    });
                    // mIsLoading is set before load() so an isLoaded() poll in between does not
                    // start a second load.
                    mIsLoading = true;
                    mNativeAd.load();
                    Log.d(TAG, "Calling createNative() on Android");
                } else {
                    // Also reached when publisherId is null or does not have two entries.
                    DebugUtil.Log("admob: create native ad view fail,it exist view.", DebugUtil.TAG_Native_CALL);
                }
            }
        });
    }
    /**
     * Types 0 and 2 anchor the ad layer to the bottom-left corner and type 1 to the top-left;
     * show() measures its translations from these anchors. It must follow removeAllViews(), since
     * a view can have only one parent.
     */
    void addAdLayout(){
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (mNativeType == SQUARE || mNativeType == LONG) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mRootLayout.addView(mAdLayout, lp);
    }
    /**
     * -1 for width or height means the full screen size, and -1 for px or py centres the box.
     * Example for types 0 and 2 on a 1080x1920 screen with width -1, height 300, px -1 and py 50:
     * bw = 1080, px = (1080 - 1080) / 2 = 0, and the backdrop sits 50 px above the bottom edge.
     */
    public void addBlackBg(int width, int height, int px, int py) {
        DisplayMetrics dis = mActivity.getResources().getDisplayMetrics();
        int wDis = dis.widthPixels;
        int hDis = dis.heightPixels;
        int fullW, fullH, bw, bh;
        if (mNativeType == SQUARE || mNativeType == LONG) {
            fullW = wDis;
            fullH = hDis;
            bw = width;
            bh = height;
            if (bw == -1) {
                bw = fullW;
            }
            if (bh == -1) {
                bh = fullH;
            }
            if (px == -1) {
                px = (fullW - bw) / 2;
            }
            if (py == -1) {
                py = (fullH - bh) / 2;
            }

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(bw, bh);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.leftMargin = px;
            lp.bottomMargin = py;
            mRootLayout.addView(mBgLayout, lp);
        } else {
            // Type 1 describes the box in the rotated frame, so the screen's width and height
            // trade places. On a 1080x1920 screen with width -1 and height 300, bw = 1920 and the
            // backdrop is 300 wide and 1920 tall.
            fullW = hDis;
            fullH = wDis;
            bw = width;
            bh = height;
            if (bw == -1) {
                bw = fullW;
            }
            if (bh == -1) {
                bh = fullH;
            }
            int x = px;
            int y = py;
            if (px == -1) {
                x = (fullW - bw) / 2;
            }
            if (py == -1) {
                y = (fullH - bh) / 2;
            }

            // The width and height are passed swapped, and the offsets are applied swapped (y to
            // X, x to Y). This makes the background cover the same area as the rotated ad layout.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(bh, bw);
            mRootLayout.addView(mBgLayout, lp);
            // This layer has no alignment rules, so it starts at the top-left and translation, not
            // margins, places it.
            mBgLayout.setTranslationX(y);
            mBgLayout.setTranslationY(x);

        }
    }
    /**
     * Takes the same w, h, px, py conventions as addBlackBg(). mIsShow becomes true even when
     * nothing can be shown because create() has not run.
     */
    public void show(final int w, final int h, final int px, final int py) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIsShow = true;
                if (mRootLayout != null && mAdView != null) {
                    DebugUtil.Log(TAG, "on ad show native called from android");
                    DisplayMetrics dis = mActivity.getResources().getDisplayMetrics();
                    int wDis = dis.widthPixels;
                    int hDis = dis.heightPixels;
                    int fullW, fullH, bw, bh,x,y;

                    mRootLayout.setVisibility(RelativeLayout.VISIBLE);
                    // The root is cleared and both layers are re-added, so repeated show() calls
                    // do not stack duplicate views.
                    mRootLayout.removeAllViews();
                    addBlackBg(w,h,px,py);
                    addAdLayout();


                    // Resolves the box the same way addBlackBg() does; the scale and offsets below
                    // need the resolved values.
                    bw = w;
                    bh = h;
                    x=px;
                    y=py;
                    if (mNativeType == SQUARE || mNativeType == LONG) {
                        fullW = wDis;
                        fullH = hDis;
                        if (bw == -1) {
                            bw = fullW;
                        }
                        if (bh == -1) {
                            bh = fullH;
                        }
                        if (px == -1) {
                            x = (fullW - bw) / 2;
                        }
                        if (py == -1) {
                            y = (fullH - bh) / 2;
                        }
                    } else {
                        fullW = hDis;
                        fullH = wDis;
                        if (bw == -1) {
                            bw = fullW;
                        }
                        if (bh == -1) {
                            bh = fullH;
                        }
                        if (px == -1) {
                            x = (fullW - bw) / 2;
                        }
                        if (py == -1) {
                            y = (fullH - bh) / 2;
                        }
                    }
                    // The layout params exist because addAdLayout() has just attached mAdLayout;
                    // resetting them to the design size keeps scaling relative to 320 wide.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mAdLayout.getLayoutParams();
                    lp.width = mDesignWidth;
                    lp.height = mDesignHeight;
                    mAdLayout.setLayoutParams(lp);
                    //缩放
                    float bWh = mDesignWidth * 1.0f / (mDesignHeight * 1.0f);
                    float nWh = bw * 1.0f / (bh * 1.0f);
                    float pmScaleX = 1.0f;
                    float pmScaleY = 1.0f;
                    if (bWh < nWh) {
                        pmScaleY = bh * 1.0f / mDesignHeight;
                        pmScaleX = bh * 1.0f * bWh / mDesignWidth;
                    } else {
                        pmScaleX = bw * 1.0f / mDesignWidth;
                        pmScaleY = bw * 1.0f / bWh / mDesignHeight;
                    }
                    mAdLayout.setScaleX(pmScaleX);
                    mAdLayout.setScaleY(pmScaleY);
                    //中心点位移
                    float v_mx = (mDesignWidth - bw) / 2.0f;
                    float v_my =   (mDesignHeight - bh) / 2.0f;
                    float a_mx ;
                    float a_my ;
                    if (mNativeType == SQUARE || mNativeType == LONG) {
                        a_mx = x - v_mx;
                        a_my = y - v_my;
                        mAdLayout.setTranslationX(a_mx);
                        // The Y translation is negated because the layer is anchored to the bottom
                        // and y counts upward from the bottom edge.
                        mAdLayout.setTranslationY(-a_my);
                    } else {
                        // The 90-degree rotation swaps the layer's on-screen width and height
                        // around its centre; margins corrects for that swap. As in addBlackBg(), y
                        // drives the X translation and x drives the Y translation.
                        int margins =  (bw - bh)/2;
                        a_mx = y - v_mx - margins;
                        a_my = x - v_my + margins;
                        mAdLayout.setTranslationX(a_mx);
                        mAdLayout.setTranslationY(a_my);
                        mAdLayout.setRotation(90);
                    }


                    Log.d(TAG, "Calling showNative() on Android");
                } else {
                    // Also reached before create() has run, or after destroy() has removed the
                    // root.
                    Log.e(TAG, "show native ad fail,rootlayout is null");
                }
            }
        });
    }
    /**
     * Clears the overlay. After a show it starts a fresh load, so mIsReady stays false until new
     * content arrives.
     */
    public void hide() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                Log.d(TAG, "Calling hide() on Android");
                mRootLayout.setVisibility(RelativeLayout.GONE);
                mRootLayout.removeAllViews();

                if (mIsShow){
                    DebugUtil.Log("IM: Load in hid...", DebugUtil.TAG_Native_CALL);
                    mIsLoading = true;
                    mIsReady = false;
                    mNativeAd.load();
                }
                mIsShow = false;

            }
        });
    }
    /**
     * onResume() and onPause() pass lifecycle events to the ad and do nothing before create();
     * unlike the other methods they do not post to the UI thread.
     */
    public void onResume() {
        if (mNativeAd!=null){
            mNativeAd.resume();
        }
    }

    public void onPause() {
        if (mNativeAd!=null){
            mNativeAd.pause();
        }
    }
    /**
     * Detaches the overlay from its parent and drops the reference, so a later show() only logs an
     * error.
     */
    public void destroy() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                Log.d(TAG, "Calling destroy() on Android");
                mRootLayout.setVisibility(RelativeLayout.GONE);
                ViewParent parent =  mRootLayout.getParent();
                if (parent != null) {
                    if (parent instanceof ViewGroup){
                        ((ViewGroup) parent).removeView(mRootLayout);
                        mRootLayout = null;
                    }
                }
            }
        });
    }
    /**
     * Meant for polling: it starts a load only when the ad is neither ready nor loading, then
     * returns the current ready state, so the first poll usually returns false. mIsLoading is set
     * on the calling thread before loadAd() posts, so quick repeated polls do not queue several
     * loads.
     */
    public boolean isLoaded(){
        Log.d(TAG, "Calling isLoaded() on Android mIsReady="+mIsReady+" mIsLoading "+mIsLoading);
        if (!mIsReady && !mIsLoading) {
            Log.d(TAG, "Calling isLoaded() on Android");
            mIsLoading = true;
            loadAd();
        }
        return mIsReady;


    }

    public void loadAd() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                Log.d(TAG, "Calling load ad on Android");
                // Before create() there is no ad to load, and isLoaded() may start a load later.
                if (mNativeAd == null) {
                    mIsLoading = false;
                    return;
                }
                mIsLoading = true;
                mNativeAd.load();
            }
        });

    }



    /**
     * The ad content is read as a JSON string that must contain icon.url, screenshots.url,
     * landingURL, title and cta. A missing key throws, and the load listener catches it.
     */
    void updateAdView() throws Exception{
        JSONObject jsonObj = new JSONObject((String) mNativeAd.getAdContent());
        JSONObject iconObj = jsonObj.getJSONObject("icon");
        JSONObject screenshotsObj = jsonObj.getJSONObject("screenshots");
        final String action = jsonObj.getString("landingURL");
        String title = jsonObj.getString("title");
        String ctaTx = jsonObj.getString("cta");
        mIconUrl = iconObj.getString("url");
        mScreenshotUrl = screenshotsObj.getString("url");

        ImageView nativeAdIcon = (ImageView) mAdView.findViewById(ResourcesHelper.getId(mActivity, "nativeAdIcon"));
        ImageView nativeAdMedia = (ImageView) mAdView.findViewById(ResourcesHelper.getId(mActivity, "nativeAdMedia"));
        TextView nativeAdTitle = (TextView) mAdView.findViewById(ResourcesHelper.getId(mActivity, "nativeAdTitle"));
        Button nativeAdCallToAction = (Button) mAdView.findViewById(ResourcesHelper.getId(mActivity, "nativeAdCallToAction"));

        // Images load asynchronously, so the title and button text can appear before the images
        // do.
        setImg(nativeAdIcon, mIconUrl);
        setImg(nativeAdMedia, mScreenshotUrl);
        nativeAdTitle.setText(title);
        nativeAdCallToAction.setText(ctaTx);
        // The whole ad layer and the call-to-action button both report the click and open
        // landingURL with ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK starts it as a new task.
        mAdLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mNativeAd.reportAdClick(null);
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mActivity.startActivity(browserIntent);

                    }
                });
        nativeAdCallToAction.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mNativeAd.reportAdClick(null);

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mActivity.startActivity(browserIntent);

                    }
                });
        // Runs after both click listeners are set on the layer.
        InMobiNative.bind(mAdLayout,mNativeAd);

    }


    /**
     * Images are cached under the app cache directory in adCache, using the URL's hashCode as the
     * file name. A cached file is decoded on the UI thread; otherwise the file is downloaded on a
     * UtilHelper worker and then applied. The image becomes the view's background, not its image
     * content.
     */
    private void setImg(final ImageView view, final String url){
        view.setBackgroundColor(Color.TRANSPARENT);
        String dirPath = mActivity.getCacheDir().getPath()+"/adCache/";
        // mkdir creates only this one folder; the cache directory above it already exists.
        if( !(new File(dirPath)).exists()){
            (new File(dirPath)).mkdir();
        }
        String fileName = url.hashCode()+"";
        final String imgPath = dirPath+fileName;
        if ( !( new File(imgPath)).exists()){
            UtilHelper.submit(new Runnable(){
                @Override
                public void run() {
                    // Starts at 404 so that an exception before a response arrives counts as a
                    // failure.
                    int responseCode = 404;
                    HttpURLConnection connection = null;
                    try {
                        URL getCodeUrl = new URL(url);
                        connection =  (HttpURLConnection)getCodeUrl.openConnection();
                        connection.setConnectTimeout(10 * 1000);
                        connection.setReadTimeout(10 * 1000);
                        connection.setUseCaches(false);
                        responseCode = connection.getResponseCode();
                    }catch (Exception e){

                    }
                    // Only a 200 response is written to disk; if the stream fails partway, the
                    // partial file is deleted so it is not later read as a cached hit.
                    if (responseCode == 200){
                        FileOutputStream fout = null;
                        InputStream in = null;
                        try {
                            in = connection.getInputStream();
                            byte[] buffer = new byte[1024];
                            fout = new FileOutputStream(imgPath);
                            int len = 0;
                            while ((len = in.read(buffer)) != -1) {
                                fout.write(buffer, 0, len);
                            }
                        }catch (Exception es){
                            es.printStackTrace();
                            (new File(imgPath)).delete();
                        }finally {
                            // The image is applied only when the output file was opened. Its URL
                            // must still match the current icon or screenshot, so a download that
                            // finishes after the ad content changed is dropped.
                            if (fout != null) {
                                try {
                                    fout.flush();
                                    fout.close();
                                    in.close();
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mIconUrl.equalsIgnoreCase(url)||  mScreenshotUrl.equalsIgnoreCase(url)) {
                                                // setBackground needs API 16; older versions fall
                                                // back to setBackgroundDrawable.
                                                if (Build.VERSION.SDK_INT >= 16) {
                                                    view.setBackground(ResourcesHelper.bmp2Drawable(mActivity,BitmapFactory.decodeFile(imgPath)));
                                                } else {
                                                    view.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(imgPath)));
                                                }
                                            }
                                        }
                                    });
                                    DebugUtil.Log("IM: Down Img suc...",DebugUtil.TAG_Native_CALL);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }else {
                        // On any response other than 200, a leftover file for this URL is removed.
                        try {
                            if ((new File(imgPath)).exists()){
                                (new File(imgPath)).delete();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    // The connection is released on every path where it was opened.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            });
        }else{
            // Cache hit: no network is used, and the same URL check guards the update on the UI
            // thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mIconUrl.equalsIgnoreCase(url)||  mScreenshotUrl.equalsIgnoreCase(url)) {
                        if (Build.VERSION.SDK_INT >= 16) {
                            view.setBackground(ResourcesHelper.bmp2Drawable(mActivity,BitmapFactory.decodeFile(imgPath)));
                        } else {
                            view.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(imgPath)));
                        }
                    }
                }
            });
        }


    }
}
