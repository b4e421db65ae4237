/*
 * Chooses the exit prompt's DialogWidget type from opExit and shows it, wrapping the cancel
 * listener so that cancelling also dismisses the dialog. Splash needs its image file already on
 * disk; otherwise it falls back to banner, which falls back to no ad when no uninstalled app
 * remains. The chosen splash item and banner list live in static fields shared by all instances
 * and read through the static getters.
 */
package com.dorrafen.adlib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorrafen.adlib.AppData;
import com.dorrafen.adlib.ResourcesHelper;
import com.dorrafen.adlib.SplashItem;
import com.dorrafen.adlib.UtilHelper;

import java.io.File;
import java.util.List;
import java.util.Random;

/**
 * Exit prompt. onCreate picks the DialogWidget content: DIALOG_NOAD, DIALOG_BANNER (the app list)
 * or DIALOG_SPLASH (the splash image).
 */
public class ExitDialog extends Dialog {
	private OnExitListener onExit;
	private OnMoreListener onMore;
	private Context mContext;
	private OnCancelGameListener mOnCancel;
	private String opExit;
	private int dialogType = DialogWidget.DIALOG_NOAD;

	private static SplashItem splashItem = null;
    private static List<AppData> bannerList = null;

	public ExitDialog(Context context, String _opExit, OnExitListener _onExit, OnMoreListener _onMore, OnCancelGameListener _onCancel) {
		super(context, ResourcesHelper.getStyle(context, "dialog_splash"));
		mContext = context;
		onExit = _onExit;
		onMore = _onMore;
		opExit = _opExit;
		mOnCancel = _onCancel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (opExit.equalsIgnoreCase("0")) {
			dialog_noad();
		} else if (opExit.equalsIgnoreCase("2")) {
			dialog_splash();
		} else {
			Random random = new Random();
			int ran = random.nextInt();
			// Other codes pick at random: splash when nextInt is divisible by 2 or 3, about two
			// times in three. 9 gives splash and 7 gives banner; negative values work the same,
			// since their remainder is also 0.
			if ((ran%2 == 0) || (ran%3 == 0)) {
				dialog_splash();
			} else {
				dialog_banner();
			}
		}

		DialogWidget dialogWidget = new DialogWidget(mContext, dialogType, onExit, new OnCancelGameListener() {
            @Override
            public void onCancelEvent() {
                mOnCancel.onCancelEvent();
                ExitDialog.this.dismiss();
            }
        }, onMore);
		this.setContentView(dialogWidget);
	}
	
	@Override
    public void onBackPressed() {
        mOnCancel.onCancelEvent();
        ExitDialog.this.dismiss();
    }
	
	private void dialog_noad() {
		dialogType = DialogWidget.DIALOG_NOAD;
	}
	
	private void dialog_banner() {
		// Filled only on the first call; later dialogs reuse it, so apps installed afterwards stay
		// listed.
		if (null == bannerList) {
			bannerList = UtilHelper.getApplication().getAllAppDataList();
            for (int i = 0; i < bannerList.size(); i++) {
                if (UtilHelper.isInstalledPkg(mContext, bannerList.get(i).pkgName)) {
                	bannerList.remove(i);
                	// Stepping back makes the loop test the element shifted into slot i: with [A
                	// installed, B], A is removed and B is then checked at index 0.
                	i--;
                }
            }
		}
		
		if (null != bannerList && bannerList.size()>0) {
			dialogType = DialogWidget.DIALOG_BANNER;
		} else {
			dialog_noad();
		}
	}
	
	private void dialog_splash() {
		try {
			splashItem = UtilHelper.getApplication().getSelectedSplashItem();
		} catch (Exception e) {
			splashItem = null;
		}
		
		String imgPath = null;
		if (null != splashItem && null != splashItem.imgUrl) {
			// Uses the same naming as AsyncImageView, so the splash qualifies only after its image
			// has been downloaded.
			imgPath = UtilHelper.IMG_CACHE_PATH + File.separator + "img-" + splashItem.imgUrl.hashCode();
			int pos = splashItem.imgUrl.lastIndexOf('/');
			if (pos > 0) {
				String shortname = splashItem.imgUrl.substring(pos + 1);
				imgPath = UtilHelper.IMG_CACHE_PATH + File.separator + "img-" + shortname.hashCode();
			}
		}
		
		if (null != splashItem && !TextUtils.isEmpty(imgPath) && new File(imgPath).exists()) {
			splashItem.imgCache = imgPath;
			dialogType = DialogWidget.DIALOG_SPLASH;
		} else {
			dialog_banner();
		}
	}

    public static SplashItem getSplashItem() {
        return splashItem;
    }

    public static List<AppData> getBannerList() {
        return bannerList;
    }
}
