/*
 * Shows a cached promotional image as a dialog, in a layout that the constructor picks from a
 * style code, the device type, the orientation and, in one case, a random draw. Each layout method
 * finds the image file from the explicit URL or from the application's selected splash item. It
 * then builds the view tree and wires click handlers that log an analytics event and open the
 * action URL, and it sets mIsReady only if it gets to the end. onCreate installs whichever layout
 * was built, and only the full-screen layout arms a timer that dismisses after mDuration seconds.
 * The close button and back press dismiss either at once or 700 ms after an exit animation, and
 * dispatchKeyEvent holds back the back key for a short random window after the ad was shown.
 */
package com.dorrafen.adlib.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrafen.adlib.AdViewSize;
import com.dorrafen.adlib.AdvSDK;
import com.dorrafen.adlib.AnalysisHelper;
import com.dorrafen.adlib.ConfigData;
import com.dorrafen.adlib.IntentUtility;
import com.dorrafen.adlib.ResourcesHelper;
import com.dorrafen.adlib.SplashItem;
import com.dorrafen.adlib.UtilHelper;
import com.dorrafen.adlib.anim.Runin3dAnimation;
import com.dorrafen.adlib.anim.Runout3dAnimation;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * All state is set by the constructor and the single layout method it calls, so one instance shows
 * one ad; the layout is never rebuilt afterwards.
 */
public class InterstitialDialog extends Dialog {
    private Context mContext;
    /**
     * Built in the constructor and handed to setContentView in onCreate; it stays null for style
     * "0" and for the one-argument constructor.
     */
    private RelativeLayout mDialogLayout = null;
    /**
     * Set only by portraitLayout and landscapeLayout. It is the view the exit animation runs on,
     * and onBackPressed uses its null or non-null state to choose between an instant dismiss and
     * an animated one.
     */
    private RelativeLayout mAnimLayout = null;

    /**
     * When mImage is null, the image and action come from the application's selected splash item
     * instead of these two values.
     */
    private String mImage, mAction;
    /**
     * mIsReady turns true only at the end of a layout method that built every view, and mIsFull
     * only once fullScreenLayout has found its image file.
     */
    private boolean mIsReady, mIsFull = false;

    /**
     * Auto-dismiss delay in seconds for the full-screen layout. It stays 8 unless a splash item
     * supplies its own value.
     */
    private int mDuration = 8;

    private SplashItem mSplashItem;

    private OnMoreListener mGameMoreListener;

    /**
     * The two-digit-year yyMMdd pattern lets plain string comparison follow date order within one
     * century, which the expiry checks rely on.
     */
    @SuppressLint("SimpleDateFormat")
    private static DateFormat format = new SimpleDateFormat("yyMMdd");

    /**
     * Leaves every field at its default: no layout is built and mIsReady stays false.
     */
    public InterstitialDialog(Context context) {
        super(context);
    }

    /**
     * Exactly one layout method runs here, chosen by style, tablet flag and orientation, and it
     * fills the image, action, duration and ready state as it goes.
     */
    public InterstitialDialog(Context context, String style, OnMoreListener listener, String imageUrl, String actionUrl) {
        // The dialog theme is looked up by resource name at runtime instead of through a generated
        // R constant.
        super(context, ResourcesHelper.getStyle(context, "dialog_splash"));
        mContext = context;
        mGameMoreListener = listener;
        mImage = imageUrl;
        mAction = actionUrl;
        mIsReady = false;
        mIsFull = false;

        if (style.equalsIgnoreCase("0")) {
            // style "0": no layout is built
        } else if (style.equalsIgnoreCase("1")) {
            // Style "1": tablets get the framed landscape or portrait layout, and phones always
            // get full screen whatever their orientation.
            if (AdViewSize.isTablet) {
                if (AdViewSize.isLandscape()) {
                    mDialogLayout = landscapeLayout(mContext);
                } else {
                    mDialogLayout = portraitLayout(mContext);
                }
            } else {
                mDialogLayout = fullScreenLayout(mContext);
            }
        } else if (style.equalsIgnoreCase("2")) {
            if (AdViewSize.isTablet) {
                if (AdViewSize.isLandscape()) {
                    mDialogLayout = landscapeLayout(mContext);
                } else {
                    mDialogLayout = portraitLayout(mContext);
                }
            } else {
                // Style "2" on a phone: landscape always uses the framed landscape layout, while
                // portrait picks between full screen and framed portrait at random.
                if (AdViewSize.isLandscape()) {
                    mDialogLayout = landscapeLayout(mContext);
                } else {
                    // nextInt(10000) gives 0 to 9999, so values 0 to 2999 (3000 of 10000, 30%)
                    // pick full screen and the rest pick the framed portrait layout.
                    if (new Random().nextInt(10000) < 3000) {
                        mDialogLayout = fullScreenLayout(mContext);
                    } else {
                        mDialogLayout = portraitLayout(mContext);
                    }
                }
            }
        } else {
            // Any other style, including null-safe mismatches such as "3": tablets get framed
            // portrait and phones get full screen, regardless of orientation.
            if (AdViewSize.isTablet) {
                mDialogLayout = portraitLayout(mContext);
            } else {
                mDialogLayout = fullScreenLayout(mContext);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout fills the whole dialog window, and the framed layouts draw their own margins
        // inside it.
        RelativeLayout.LayoutParams paramsDialog = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setContentView(mDialogLayout, paramsDialog);
        // The auto-dismiss timer runs only for the full-screen layout, and only once the dialog is
        // actually created, not when it is constructed.
        if (mIsFull) {
            start();
        }
    }

    /**
     * Builds an edge-to-edge layout with the cached image as background, tapping anywhere opens
     * the action. Any early return or exception gives back a layout with no children and leaves
     * mIsReady false.
     */
    private RelativeLayout fullScreenLayout(Context context) {
        RelativeLayout dialogLayout = new RelativeLayout(context);
        try {
            String imgName = null;
            String actionDo = null;
            // Without an explicit image, the application's selected splash item supplies the image
            // URL, the action and the duration.
            if (mImage == null) {

                mSplashItem = UtilHelper.getApplication().getSelectedSplashItem();
                if (mSplashItem == null || null == mSplashItem.imgUrl) return dialogLayout;

                // The ad is dropped once today's yyMMdd string sorts after the configured expiry
                // string. A null or empty expiry disables the check.
                String currentDate = format.format(new Date());
                if (ConfigData.splash_expire_date != null && !"".equals(ConfigData.splash_expire_date)) {
                    if (currentDate.compareTo(ConfigData.splash_expire_date) > 0) return dialogLayout;
                }
                if (null != mSplashItem && null != mSplashItem.imgUrl) {
                    // The cache file name is "img-" plus the hash of the part after the last
                    // slash. For "x/y/pic.png" that is the hash of "pic.png". The whole URL is
                    // hashed only when there is no slash or the only one is at index 0.
                    imgName = UtilHelper.IMG_CACHE_PATH + File.separator + "img-" + mSplashItem.imgUrl.hashCode();
                    int index = mSplashItem.imgUrl.lastIndexOf('/');
                    if (index > 0) {
                        String shortname = mSplashItem.imgUrl.substring(index + 1);
                        imgName = UtilHelper.IMG_CACHE_PATH + File.separator + "img-" + shortname.hashCode();
                    }
                }
                // The image must already be in the cache directory, since nothing here downloads
                // it; a missing file gives the empty layout.
                if (TextUtils.isEmpty(imgName) || !new File(imgName).exists()) {
                    return dialogLayout;
                }
                actionDo = mSplashItem.triggerAction;
            } else {
                imgName = UtilHelper.IMG_CACHE_PATH + File.separator + "img-" + mImage.hashCode();
                int index = mImage.lastIndexOf('/');
                if (index > 0) {
                    String shortname = mImage.substring(index + 1);
                    imgName = UtilHelper.IMG_CACHE_PATH + File.separator + "img-" + shortname.hashCode();
                }
                if (TextUtils.isEmpty(imgName) || !new File(imgName).exists()) {
                    return dialogLayout;
                }
                actionDo = mAction;
            }
            // mSplashItem is only set by the branch above, so an explicit image keeps the default
            // 8-second duration.
            if (mSplashItem != null) {
                mDuration = mSplashItem.duration;
            }
            // Set before the views are built, so a later exception still leaves mIsFull true and
            // onCreate still arms the timer.
            mIsFull = true;
            // In landscape, the background bitmap is rotated by -90 degrees; the 1x scale keeps
            // its size. The badge below gets the same rotation so both sit the same way.
            if (AdViewSize.isLandscape()) {
                Bitmap bmp = BitmapFactory.decodeFile(imgName);
                Matrix matrix = new Matrix();
                matrix.postScale(1f, 1f);
                matrix.postRotate(-90);
                Bitmap dstbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                dialogLayout.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), dstbmp));
            } else {
                dialogLayout.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(imgName)));
            }
            // Copied into a final local so the anonymous click listener can capture it.
            final String actionUrl = actionDo;
            dialogLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AnalysisHelper.OnEvent(context, AnalysisHelper.EVENT_AD_FULLSCREEN_CLK);
                    IntentUtility.openMarket(context, actionUrl);
                }
            });

            // The 70 dp badge is converted to pixels with the screen density, for example 70 × 2.0
            // = 140 px.
            RelativeLayout.LayoutParams paramsFlag = new RelativeLayout.LayoutParams((int) (70 * AdViewSize.getDensity()), (int) (70 * AdViewSize.getDensity()));
            final ImageView imageFlag = new ImageView(context);
            if (!AdViewSize.isLandscape()) {
                paramsFlag.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                dialogLayout.addView(imageFlag, paramsFlag);
                // One of three badge drawables is picked by the value 0, 1 or 2 returned from
                // generateRandom(3).
                switch (UtilHelper.generateRandom(3)) {
                    case 0:
                        imageFlag.setBackgroundResource(ResourcesHelper.getDrawable(context, "htn_dialog_new"));
                        break;
                    case 1:
                        imageFlag.setBackgroundResource(ResourcesHelper.getDrawable(context, "htn_dialog_hot"));
                        break;
                    case 2:
                        imageFlag.setBackgroundResource(ResourcesHelper.getDrawable(context, "htn_dialog_free"));
                        break;
                }
            } else {
                // Landscape puts the badge at the left and decodes it as a bitmap, so it can be
                // turned with the same -90 degree matrix as the background.
                Matrix matrix = new Matrix();
                matrix.postScale(1f, 1f);
                matrix.postRotate(-90);
                paramsFlag.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                dialogLayout.addView(imageFlag, paramsFlag);

                String resourceKey = null;
                switch (UtilHelper.generateRandom(3)) {
                    case 0:
                        resourceKey = "htn_dialog_new";
                        break;
                    case 1:
                        resourceKey = "htn_dialog_hot";
                        break;
                    case 2:
                        resourceKey = "htn_dialog_free";
                        break;
                }
                Bitmap bitmap = ((BitmapDrawable) UtilHelper.getApplication().getResources().getDrawable(ResourcesHelper.getDrawable(context, resourceKey))).getBitmap();
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                imageFlag.setImageBitmap(bitmap);
            }

            // The 30 dp close button goes at the top left in portrait and at the bottom in
            // landscape.
            RelativeLayout.LayoutParams paramsBtn_x = new RelativeLayout.LayoutParams((int) (30 * AdViewSize.getDensity()), (int) (30 * AdViewSize.getDensity()));
            if (!AdViewSize.isLandscape()) {
                paramsBtn_x.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                paramsBtn_x.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            ImageButton button_x = new ImageButton(context);
            // The close button image is one of several drawables, named by the suffix that
            // generateRandom(4) returns.
            button_x.setBackgroundResource(ResourcesHelper.getDrawable(context, "htn_btn_x_" + UtilHelper.generateRandom(4)));
            dialogLayout.addView(button_x, paramsBtn_x);
            button_x.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // Records the impression only once all views are in place, just before the dialog is
            // marked ready.
            AnalysisHelper.OnEvent(context, AnalysisHelper.EVENT_AD_FULLSCREEN);
            mIsReady = true;
        } catch (Exception e) {
        }
        return dialogLayout;
    }

    /**
     * Builds a framed ad: a dimmed backdrop holds mAnimLayout, which holds a random frame with the
     * image and badge plus a randomly placed close button. Lookup failures return an empty layout
     * and leave mIsReady false.
     */
    private RelativeLayout portraitLayout(Context context) {
        RelativeLayout dialogLayout = new RelativeLayout(context);

        String imgName = null;
        try {

            String actionDo = null;
            // Finds the image and action the same way as fullScreenLayout, but never reads the
            // splash item's duration, since this layout has no auto-dismiss.
            if (mImage == null) {
                mSplashItem = UtilHelper.getApplication().getSelectedSplashItem();
                if (mSplashItem == null || null == mSplashItem.imgUrl) return dialogLayout;

                String currentDate = format.format(new Date());
                if (ConfigData.splash_expire_date != null && !"".equals(ConfigData.splash_expire_date)) {
                    if (currentDate.compareTo(ConfigData.splash_expire_date) > 0) return dialogLayout;
                }
                if (null != mSplashItem && null != mSplashItem.imgUrl) {
                    imgName = UtilHelper.IMG_CACHE_PATH + File.separator + "img-" + mSplashItem.imgUrl.hashCode();
                    int index = mSplashItem.imgUrl.lastIndexOf('/');
                    if (index > 0) {
                        String shortname = mSplashItem.imgUrl.substring(index + 1);
                        imgName = UtilHelper.IMG_CACHE_PATH + File.separator + "img-" + shortname.hashCode();
                    }
                }
                if (TextUtils.isEmpty(imgName) || !new File(imgName).exists()) {
                    return dialogLayout;
                }
                actionDo = mSplashItem.triggerAction;
            } else {
                imgName = UtilHelper.IMG_CACHE_PATH + File.separator + "img-" + mImage.hashCode();
                int index = mImage.lastIndexOf('/');
                if (index > 0) {
                    String shortname = mImage.substring(index + 1);
                    imgName = UtilHelper.IMG_CACHE_PATH + File.separator + "img-" + shortname.hashCode();
                }
                if (TextUtils.isEmpty(imgName) || !new File(imgName).exists()) {
                    return dialogLayout;
                }
                actionDo = mAction;
            }

            // ARGB 0x80000000 is black at about half opacity, so the screen behind stays faintly
            // visible around the frame.
            dialogLayout.setBackgroundColor(0x80000000);

            RelativeLayout.LayoutParams paramsAllMain = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Everything the exit animation should move is placed inside mAnimLayout, so animating
            // it carries the frame and the close button together.
            mAnimLayout = new RelativeLayout(context);
            dialogLayout.addView(mAnimLayout, paramsAllMain);

            // Margins in dp are larger on tablets: 90 × 81 against 15 × 27 on phones. With density
            // 2.0 a phone gets 30 px at the sides and 54 px at the top and bottom.
            RelativeLayout.LayoutParams paramsMain = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            if (AdViewSize.isTablet) {
                paramsMain.setMargins((int) (90 * AdViewSize.getDensity()), (int) (81 * AdViewSize.getDensity()), (int) (90 * AdViewSize.getDensity()), (int) (81 * AdViewSize.getDensity()));
            } else {
                paramsMain.setMargins((int) (15 * AdViewSize.getDensity()), (int) (27 * AdViewSize.getDensity()), (int) (15 * AdViewSize.getDensity()), (int) (27 * AdViewSize.getDensity()));
            }
            // The frame drawable is one of several, named by the suffix that generateRandom(6)
            // returns.
            final RelativeLayout mainLayout = new RelativeLayout(context);
            mainLayout.setBackgroundResource(ResourcesHelper.getDrawable(context, "htn_dialog_frame_" + UtilHelper.generateRandom(6)));
            mAnimLayout.addView(mainLayout, paramsMain);

            RelativeLayout.LayoutParams paramsSplash = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            final ImageView imageSplash = new ImageView(context);
            mainLayout.addView(imageSplash, paramsSplash);

            // View.setBackground exists only from API 16, so older devices use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16) {
                imageSplash.setBackground(UtilHelper.bmp2Drawable(mContext, BitmapFactory.decodeFile(imgName)));
            } else {
                imageSplash.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(imgName)));
            }

            final String actionUrl = actionDo;
            imageSplash.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AnalysisHelper.OnEvent(context, AnalysisHelper.EVENT_AD_LP_CLK);
                    IntentUtility.openMarket(context, actionUrl);
                }
            });

            // The badge sits in the top-right corner of the frame and is picked the same three-way
            // random way as in the other layouts.
            RelativeLayout.LayoutParams paramsFlag = new RelativeLayout.LayoutParams((int) (70 * AdViewSize.getDensity()), (int) (70 * AdViewSize.getDensity()));
            paramsFlag.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ImageView imageFlag = new ImageView(context);
            mainLayout.addView(imageFlag, paramsFlag);
            switch (UtilHelper.generateRandom(3)) {
                case 0:
                    imageFlag.setBackgroundResource(ResourcesHelper.getDrawable(context, "htn_dialog_new"));
                    break;

                case 1:
                    imageFlag.setBackgroundResource(ResourcesHelper.getDrawable(context, "htn_dialog_hot"));
                    break;

                case 2:
                    imageFlag.setBackgroundResource(ResourcesHelper.getDrawable(context, "htn_dialog_free"));
                    break;
            }

            ImageButton btn_x = new ImageButton(context);
            btn_x.setBackgroundResource(ResourcesHelper.getDrawable(context, "htn_btn_x_" + UtilHelper.generateRandom(4)));

            RelativeLayout.LayoutParams params_x = new RelativeLayout.LayoutParams((int) (30 * AdViewSize.getDensity()), (int) (30 * AdViewSize.getDensity()));
            // The close button takes one of six placements, chosen by the value 0 to 5: left or
            // right corner, each with no margin or with a small top and side offset. Case 1 gives
            // a 10 px left margin that is not scaled by density.
            switch (UtilHelper.generateRandom(6)) {
                case 0:
                    params_x.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params_x.setMargins(0, (int) (20 * AdViewSize.getDensity()), (int) (10 * AdViewSize.getDensity()), 0);
                    break;

                case 1:
                    params_x.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params_x.setMargins(10, (int) (20 * AdViewSize.getDensity()), 0, 0);
                    break;

                case 2:
                    params_x.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params_x.setMargins(0, 0, 0, 0);
                    break;

                case 3:
                    params_x.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params_x.setMargins(0, 0, 0, 0);
                    break;

                case 4:
                    params_x.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params_x.setMargins(0, (int) (5 * AdViewSize.getDensity()), (int) (5 * AdViewSize.getDensity()), 0);
                    break;

                case 5:
                    params_x.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params_x.setMargins((int) (5 * AdViewSize.getDensity()), (int) (5 * AdViewSize.getDensity()), 0, 0);
                    break;
            }

            // The button is added to mAnimLayout, not to the frame, so its margins are measured
            // from the full area and not from inside the frame.
            mAnimLayout.addView(btn_x, params_x);
            btn_x.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // On API 20 and below, closing plays the 3D exit animation and dismisses 700
                    // ms later; newer versions dismiss at once.
                    if (Build.VERSION.SDK_INT <= 20) {
                        mAnimLayout.startAnimation(new Runout3dAnimation());
                        animationAutoDismiss();
                    } else {
                        dismiss();
                    }
                }
            });

            AnalysisHelper.OnEvent(context, AnalysisHelper.EVENT_AD_LP);
            mIsReady = true;
        } catch (Exception e) {
        }
        // Reached after the try completes or throws, but not after an early return. On API 20 and
        // below, the entry animation plays when the millisecond clock is even, so about half the
        // time.
        if (Build.VERSION.SDK_INT <= 20 && System.currentTimeMillis() % 2 == 0) {
            dialogLayout.startAnimation(new Runin3dAnimation());
        }
        return dialogLayout;
    }


    /**
     * Builds a side-by-side layout: the framed image on the left, and the game name, a random
     * tagline, stars, a get button and an optional more button on the right. Failures return an
     * empty layout and leave mIsReady false.
     */
    private RelativeLayout landscapeLayout(Context context) {
        RelativeLayout dialogLayout = new RelativeLayout(context);
        String imgName = null;
        try {
            String actionDo = null;
            // An explicit image keeps this default title, while a splash item supplies its own
            // name.
            String name = "Featured Game";
            if (mImage == null) {

                mSplashItem = UtilHelper.getApplication().getSelectedSplashItem();
                if (mSplashItem == null || null == mSplashItem.imgUrl) return dialogLayout;

                String currentDate = format.format(new Date());
                if (ConfigData.splash_expire_date != null && !"".equals(ConfigData.splash_expire_date)) {
                    if (currentDate.compareTo(ConfigData.splash_expire_date) > 0) return dialogLayout;
                }
                if (null != mSplashItem && null != mSplashItem.imgUrl) {
                    imgName = UtilHelper.IMG_CACHE_PATH + File.separator + "img-" + mSplashItem.imgUrl.hashCode();
                    int index = mSplashItem.imgUrl.lastIndexOf('/');
                    if (index > 0) {
                        String shortname = mSplashItem.imgUrl.substring(index + 1);
                        imgName = UtilHelper.IMG_CACHE_PATH + File.separator + "img-" + shortname.hashCode();
                    }
                }
                if (TextUtils.isEmpty(imgName) || !new File(imgName).exists()) {
                    return dialogLayout;
                }

                actionDo = mSplashItem.triggerAction;
                name = mSplashItem.name;
                // Read here for consistency with the other layouts, but only the full-screen
                // layout arms the duration timer.
                mDuration = mSplashItem.duration;
            } else {
                imgName = UtilHelper.IMG_CACHE_PATH + File.separator + "img-" + mImage.hashCode();
                int index = mImage.lastIndexOf('/');
                if (index > 0) {
                    String shortname = mImage.substring(index + 1);
                    imgName = UtilHelper.IMG_CACHE_PATH + File.separator + "img-" + shortname.hashCode();
                }
                if (TextUtils.isEmpty(imgName) || !new File(imgName).exists()) {
                    return dialogLayout;
                }
                actionDo = mAction;
            }
            // ARGB 0xd5303030 is a mostly opaque dark gray, darker than the portrait layout's
            // backdrop.
            dialogLayout.setBackgroundColor(0xd5303030);
            RelativeLayout.LayoutParams paramsAnim = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mAnimLayout = new RelativeLayout(context);
            dialogLayout.addView(mAnimLayout, paramsAnim);

            RelativeLayout.LayoutParams paramsAllMain = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            paramsAllMain.addRule(RelativeLayout.CENTER_HORIZONTAL);
            LinearLayout allMainLayout = new LinearLayout(context);
            allMainLayout.setGravity(Gravity.CENTER);
            allMainLayout.setOrientation(LinearLayout.HORIZONTAL);
            mAnimLayout.addView(allMainLayout, paramsAllMain);

            // The image panel's width is 70% of the screen height. For 720 px that is (int)(720 ×
            // 0.7) = 504 px, and the text column beside it is 504 × 7 / 8 = 441 px.
            double scale = 0.7;
            int width = (int) (AdViewSize.getHeightPixels() * scale);
            LinearLayout.LayoutParams paramsSplash = new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
            RelativeLayout splashLayout = new RelativeLayout(context);
            splashLayout.setBackgroundResource(ResourcesHelper.getDrawable(context, "htn_dialog_frame_" + UtilHelper.generateRandom(6)));
            allMainLayout.addView(splashLayout, paramsSplash);

            RelativeLayout.LayoutParams paramsImage = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            final ImageView imageSplash = new ImageView(context);
            splashLayout.addView(imageSplash, paramsImage);

            imageSplash.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(imgName)));

            final String actionUrl = actionDo;
            imageSplash.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AnalysisHelper.OnEvent(context, AnalysisHelper.EVENT_AD_LP_CLK);
                    IntentUtility.openMarket(context, actionUrl);
                }
            });
            RelativeLayout.LayoutParams paramsFlag = new RelativeLayout.LayoutParams((int) (45 * AdViewSize.getDensity()), (int) (45 * AdViewSize.getDensity()));
            paramsFlag.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ImageView imageFlag = new ImageView(context);
            splashLayout.addView(imageFlag, paramsFlag);
            switch (UtilHelper.generateRandom(3)) {
                case 0:
                    imageFlag.setBackgroundResource(ResourcesHelper.getDrawable(context, "htn_dialog_new"));
                    break;

                case 1:
                    imageFlag.setBackgroundResource(ResourcesHelper.getDrawable(context, "htn_dialog_hot"));
                    break;

                case 2:
                    imageFlag.setBackgroundResource(ResourcesHelper.getDrawable(context, "htn_dialog_free"));
                    break;
            }

            LinearLayout.LayoutParams paramsContent = new LinearLayout.LayoutParams(width * 7 / 8, LayoutParams.WRAP_CONTENT);
            LinearLayout contentLayout = new LinearLayout(context);
            contentLayout.setGravity(Gravity.CENTER);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            allMainLayout.addView(contentLayout, paramsContent);

            TextView tv_name = new TextView(context);
            tv_name.setText(name);
            tv_name.setTextColor(Color.WHITE);
            tv_name.setTextSize(22);
            tv_name.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
            tv_name.setGravity(Gravity.CENTER);
            contentLayout.addView(tv_name);

            // One LayoutParams with a 10 dp top margin is shared by the tagline and the stars
            // image.
            LinearLayout.LayoutParams paramsStar = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            paramsStar.setMargins(0, (int) (10 * AdViewSize.getDensity()), 0, 0);
            TextView tv_desc = new TextView(context);
            // The tagline is one of three fixed strings, picked by the value 0, 1 or 2.
            switch (UtilHelper.generateRandom(3)) {
                case 0:
                    tv_desc.setText("Come on,play with your friends!!");
                    break;
                case 1:
                    tv_desc.setText("Wow,can you break the record?");
                    break;
                case 2:
                    tv_desc.setText("Oh,Your friends break a new record!!");
                    break;
            }
            tv_desc.setTextColor(Color.WHITE);
            tv_desc.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
            tv_desc.setTextSize(14);
            tv_desc.setGravity(Gravity.CENTER);
            contentLayout.addView(tv_desc, paramsStar);

            ImageView imageView = new ImageView(context);
            imageView.setBackgroundResource(ResourcesHelper.getDrawable(context, "htn_dialog_stars"));
            contentLayout.addView(imageView, paramsStar);

            LinearLayout.LayoutParams paramsBu = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            paramsBu.setMargins(0, (int) (35 * AdViewSize.getDensity()), 0, 0);
            LinearLayout buttonLayout = new LinearLayout(context);
            buttonLayout.setGravity(Gravity.CENTER);
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            contentLayout.addView(buttonLayout, paramsBu);

            ImageButton getButton = new ImageButton(context);
            getButton.setImageResource(ResourcesHelper.getDrawable(context, "htn_btns_get"));
            getButton.setBackgroundColor(Color.TRANSPARENT);
            buttonLayout.addView(getButton);
            // The more button appears only when MoreDialog allows it. Its click goes to the
            // listener given to the constructor and does nothing if that listener is null.
            if (MoreDialog.canShowMoreBtn()) {
                ImageButton moreButton = new ImageButton(context);
                moreButton.setImageResource(ResourcesHelper.getDrawable(context, "htn_btns_more"));
                moreButton.setBackgroundColor(Color.TRANSPARENT);
                buttonLayout.addView(moreButton);

                moreButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mGameMoreListener != null) mGameMoreListener.onMoreClick();
                    }
                });
            }

            // The close button sits in the top-right corner of mAnimLayout, so the exit animation
            // moves it along with the content.
            ImageButton btn_x = new ImageButton(context);
            btn_x.setBackgroundResource(ResourcesHelper.getDrawable(context, "htn_btn_x_" + UtilHelper.generateRandom(4)));
            RelativeLayout.LayoutParams params_x = new RelativeLayout.LayoutParams((int) (30 * AdViewSize.getDensity()), (int) (30 * AdViewSize.getDensity()));
            params_x.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mAnimLayout.addView(btn_x, params_x);

            getButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AnalysisHelper.OnEvent(context, AnalysisHelper.EVENT_AD_LP_CLK);
                    IntentUtility.openMarket(context, actionUrl);
                }
            });


            // The get button and the image both log the same click event and open the same action
            // URL.
            btn_x.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // When the clock is odd it dismisses at once. Otherwise it reads the clock
                    // again, so the animation may or may not start, but the 700 ms delayed dismiss
                    // always follows.
                    if (System.currentTimeMillis() % 2 != 0) {
                        dismiss();
                    } else {
                        if (System.currentTimeMillis() % 2 == 0) {
                            mAnimLayout.startAnimation(new Runout3dAnimation());
                        }
                        animationAutoDismiss();
                    }
                }
            });

            // Impression is logged only after the whole view tree is built.
            AnalysisHelper.OnEvent(context, AnalysisHelper.EVENT_AD_LP);
            mIsReady = true;
        } catch (Exception e) {
        }
        // Same entry-animation rule as portraitLayout: API 20 or below and an even millisecond
        // clock.
        if (Build.VERSION.SDK_INT <= 20 && System.currentTimeMillis() % 2 == 0) {
            dialogLayout.startAnimation(new Runin3dAnimation());
        }
        return dialogLayout;
    }

    /**
     * Back is handled the same way as the close buttons in the framed layouts.
     */
    @Override
    public void onBackPressed() {
        // A null mAnimLayout means full screen or an empty layout, so there is nothing to animate
        // and the dialog closes directly. On API 20 and below, the exit animation plays about half
        // the time, but the delayed dismiss always runs.
        if (mAnimLayout == null) dismiss();
        else if (Build.VERSION.SDK_INT <= 20) {
            if (System.currentTimeMillis() % 2 == 0) mAnimLayout.startAnimation(new Runout3dAnimation());
            animationAutoDismiss();
        } else dismiss();
    }

    /**
     * True only when a layout method got through all its steps. Callers can use it to avoid
     * showing an empty dialog.
     */
    public boolean isReadyShow() {
        return mIsReady;
    }

    /**
     * Only onCreate calls this, and only for the full-screen layout. A zero or negative duration
     * means the dialog stays until the user closes it.
     */
    public void start() {
        if (mDuration <= 0) return;
        // Each call creates its own Timer thread. Cancelling it inside the task ends that thread
        // after the single dismiss.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                try {
                    // Runs on the Timer thread; Dialog.dismiss posts the dismissal to the dialog's
                    // own thread. Any exception, for example from a dialog that is already gone,
                    // is ignored so that the cancel below still runs.
                    dismiss();
                } catch (Exception e) {
                }
                timer.cancel();
            }
        };
        // Seconds are turned into milliseconds, for example the default 8 becomes 8000 ms.
        timer.schedule(task, mDuration * 1000);
    }

    /**
     * Waits 700 ms before dismissing so that an exit animation started just before it can play
     * out. If no animation was started, it simply delays the dismiss.
     */
    public void animationAutoDismiss() {
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                try {
                    dismiss();
                } catch (Exception e) {
                }
                timer.cancel();
            }
        };
        timer.schedule(task, 700);
    }

    /**
     * Only the back key is filtered; every other key goes straight to the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result;

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // swallow the back key for a random 1-3 seconds after the ad was shown
                int number = new Random().nextInt(2000);
                // The window is 1000 plus a random 0 to 1999 ms, measured from AdvSDK.mAdShowTime.
                // For example, with the ad shown 1500 ms ago and a draw of 300, the limit is 1300,
                // so the key is let through. A fresh draw is made on each press.
                if (System.currentTimeMillis() - AdvSDK.mAdShowTime < number + 1000) {

                    // Returning false without calling super means the dialog never sees the key,
                    // so onBackPressed does not run.
                    result = false;

                } else {
                    // Setting mAdShowTime to -1 makes the elapsed time huge on later presses, so
                    // once one back press gets through, all the following ones do too.
                    AdvSDK.mAdShowTime = -1;
                    result = super.dispatchKeyEvent(event);
                }
                break;
            default:
                result = super.dispatchKeyEvent(event);
                break;
        }
        return result;
    }
}
