/*
 * Caches screen facts in static fields once onCreate runs with an Activity: pixel size, density, a
 * banner width class picked from the width in dp, and small-screen, landscape and tablet flags.
 * The getters only read these fields, so before onCreate they return the defaults 0,
 * ADSIZE_UNIT_320 and false. AdViewSize's banner check reads this class's width and height, so
 * AdSize.onCreate must run first for that check to mean anything.
 */
package com.dorrafen.adlib;

import android.app.Activity;
import android.util.DisplayMetrics;

public class AdSize {
	public enum AdBannerSize {
		ADSIZE_UNIT_320,
		ADSIZE_UNIT_468,
		ADSIZE_UNIT_728
	};
	private static float density  = 0f;
	private static AdBannerSize adSize = AdBannerSize.ADSIZE_UNIT_320;
	private static boolean isSmallScreen = false;
	private static boolean isLandscape = false;
	private static int widthPixels = 0;
	private static int heightPixels = 0;
	public static boolean isTablet = false;
	
	public static void  onCreate(Activity context){
		DisplayMetrics dis = context.getResources().getDisplayMetrics();

		setDensity(context.getResources().getDisplayMetrics().density);
		
		// 屏幕宽度
		widthPixels = dis.widthPixels;
		// 屏幕高度
		heightPixels = dis.heightPixels;
		
		// Width in dp, truncated: a 1080 px screen at density 3.0 gives 360, which falls in the
		// 320 band; 1536 px at density 2.0 gives 768 and picks 728.
		int width_Den = (int) (widthPixels/density);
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
		if ((widthPixels == 240) && (heightPixels == 320)) {
			isSmallScreen = true;
		}
		if ((heightPixels == 240) && (widthPixels == 320)) {
			isSmallScreen = true;
		}
		
		if(widthPixels>heightPixels){
			isLandscape = true;
		}else{
			isLandscape = false;
		}
		
		// 判断是不是平板电脑
		DisplayMetrics dm = new DisplayMetrics(); 
		 context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		 // The diagonal in pixels divided by 160 × density gives inches; for example, 1080×1920 at
		 // density 3.0 gives about 2203 / 480 ≈ 4.6, so it is not a tablet.
		 double diagonalPixels = Math.sqrt(Math.pow(dm.widthPixels, 2.0) + Math.pow(dm.heightPixels, 2.0));
		 // 屏幕尺寸（英寸）大于7即为平板
		 isTablet = diagonalPixels / (160.0F * dm.density) > 7.0;
	}

	public static float getDensity() {
		return density;
	}

	private static void setDensity(float density) {
		AdSize.density = density;
	}

	public static AdBannerSize getAdSize() {
		return adSize;
	}

	private static void setAdSize(AdBannerSize adSize) {
		AdSize.adSize = adSize;
	}
	
	public static boolean isSmallScreen() {
		return isSmallScreen;
	}
	
	public static boolean isLandscape() {
		return isLandscape;
	}

	/**
	 * 宽高至少为480*800（横屏或竖屏）时返回true
	 */
	public static boolean isNativeScreenWithBanner(){
		return (getWidthPixels() >= 480 && getHeightPixels() >= 800) 
				|| (getWidthPixels() >= 800 && getHeightPixels() >= 480);
	}
	
	public static int getWidthPixels() {
		return widthPixels;
	}
	public static int getHeightPixels() {
		return heightPixels;
	}
}
