/*
 * Holds global mutable settings as static fields, shared by the whole SDK; each keeps its default
 * until other code overwrites it. AdvSDK reads and writes the banner and self-ad flags.
 */
package com.dorrafen.adlib;

public class ConfigData {



	
	public static int hasFacebookClient = 0;
	/**
	 * 3 * 60 * 60 * 1000 = 10,800,000 ms, which is three hours.
	 */
	public static int ad_delay = 3 * 60 * 60 * 1000;
	public static String splash_expire_date = "000000";
	public static String url = "";
	public static String[] TAG = {};
	public static boolean isLoadComplete = false;
	public static boolean isInitComplete = false;
	public static String op_exit = "0";
	public static String op_mybanner = "0";
	public static String op_launch = "0";
	public static String cn_b_set = "0";
	/**
	 * Set by AdvSDK.setupBannerLayout and cleared by AdvSDK.onDestroy, so only one banner layout
	 * is built per activity.
	 */
	public static boolean isShowing_banner = false;  //AdvSDK.java
	public static boolean isSelfNgsOpen = false; //AdvSDK.java
	public static int nativeAdDefColor = 0xff282828;

	public static final String SELF = "self";
	
}
