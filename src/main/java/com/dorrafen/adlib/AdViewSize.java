/*
 * Holds its own static copy of the same screen facts AdSize computes, filled by the same steps
 * when onCreate is called with an Activity. Its static getters return 0, ADSIZE_UNIT_320 or false
 * until then. Its AdBannerSize is a separate enum from AdSize's, so values from the two are not
 * interchangeable. Only isNativeScreenWithBanner reads AdSize instead of these fields.
 */
package com.dorrafen.adlib;

import android.app.Activity;
import android.util.DisplayMetrics;

public class AdViewSize {
	public enum AdBannerSize {
		ADSIZE_UNIT_320,
		ADSIZE_UNIT_468,
		ADSIZE_UNIT_728
	};
	private static float mDensity  = 0f;
	private static AdBannerSize mAdSize = AdBannerSize.ADSIZE_UNIT_320;
	private static boolean mIsSmallScreen = false;
	private static boolean mIsLandscape = false;
	private static int mWidthPixels = 0;
	private static int mHeightPixels = 0;
	public static boolean isTablet = false;
	
	public static void onCreate(Activity context){
		DisplayMetrics dis = context.getResources().getDisplayMetrics();

		setDensity(context.getResources().getDisplayMetrics().density);
		
		// 屏幕宽度
		mWidthPixels = dis.widthPixels;
		// 屏幕高度
		mHeightPixels = dis.heightPixels;
		
		// mDensity must be set by the line above first; the division gives width in dp, so 720 px
		// at density 2.0 is 360, which falls in the 320 band.
		int width_Den = (int) (mWidthPixels/mDensity);
		if(width_Den >= 320 && width_Den < 468){
			//大于320小于468用320
			setAdSize(AdBannerSize.ADSIZE_UNIT_320);
		}else if(width_Den >= 468 && width_Den < 728){
			//大于468小于728用468
			setAdSize(AdBannerSize.ADSIZE_UNIT_468);
		}else if(width_Den >= 728){
			//超过728用728
			setAdSize(AdBannerSize.ADSIZE_UNIT_728);
		}else{//320
			setAdSize(AdBannerSize.ADSIZE_UNIT_320);
		}
		
		// 判断是否是小屏
		if ((mWidthPixels == 240) && (mHeightPixels == 320)) {
			mIsSmallScreen = true;
		}
		// Both orientations of a 240×320 panel count as small; this method only ever sets the flag
		// to true.
		if ((mHeightPixels == 240) && (mWidthPixels == 320)) {
			mIsSmallScreen = true;
		}
		
		if(mWidthPixels>mHeightPixels){
			mIsLandscape = true;
		}else{
			mIsLandscape = false;
		}
		
		// 判断是不是平板电脑
		DisplayMetrics dm = new DisplayMetrics(); 
		 context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		 double diagonalPixels = Math.sqrt(Math.pow(dm.widthPixels, 2.0) + Math.pow(dm.heightPixels, 2.0));
		 // 屏幕尺寸（英寸）大于7即为平板
		 isTablet = diagonalPixels / (160.0F * dm.density) > 7.0;
	}

	public static float getDensity() {
		return mDensity;
	}

	private static void setDensity(float density) {
		AdViewSize.mDensity = density;
	}

	public static AdBannerSize getAdSize() {
		return mAdSize;
	}

	private static void setAdSize(AdBannerSize adSize) {
		AdViewSize.mAdSize = adSize;
	}
	
	public static boolean isSmallScreen() {
		return mIsSmallScreen;
	}
	
	public static boolean isLandscape() {
		return mIsLandscape;
	}

	/**
	 * AdSize记录的宽高至少为480*800（横屏或竖屏）时返回true
	 */
	public static boolean isNativeScreenWithBanner(){
		// Reads AdSize, so the result stays false until AdSize.onCreate has stored nonzero pixels,
		// even after this class's onCreate has run.
		return (AdSize.getWidthPixels() >= 480 && AdSize.getHeightPixels() >= 800) 
				|| (AdSize.getWidthPixels() >= 800 && AdSize.getHeightPixels() >= 480);
	}
	
	public static int getWidthPixels() {
		return mWidthPixels;
	}
	public static int getHeightPixels() {
		return mHeightPixels;
	}
}
