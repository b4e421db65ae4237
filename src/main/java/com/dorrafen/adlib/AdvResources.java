/*
 * Collects resource-name strings for layouts and drawables, each built by putting the htn_ prefix
 * before a base name except one; for example, LAYOUT_NATIVE is htn_native_unit. The existing
 * comments describe these as names fetched by reflection, so each must match a resource name
 * exactly. Changing PACKNAME renames every prefixed constant at once. Because these are
 * compile-time constants, they are inlined into the classes that use them, and those classes must
 * be recompiled after a change.
 */
package com.dorrafen.adlib;

public class AdvResources
{

	/**	反射获取的资源名前缀 */
	private static final String PACKNAME				= "htn_";

	/**	反射extDialog的资源文件名 */
	public static final String LAYOUT_ACTIVITY_MORE		= PACKNAME + "activity_more";
	public static final String LAYOUT_NOTIFICATION		= PACKNAME + "notification";
	public static final String LAYOUT_NATIVE			= PACKNAME + "native_unit";
	public static final String LAYOUT_NATIVE_LONG		= PACKNAME + "native_unit_long";
	public static final String LAYOUT_ITEM_MORE 		= PACKNAME + "item_more";
	public static final String LAYOUT_PUSH_NOTIFY		= PACKNAME + "push_notify";
	
	/**	Banner反射获取的资源名称 */
	public static final String DRAWABLE_BANNER_FREE		= PACKNAME + "banner_free";
	
	/**
	 * Resolves to htn_banner_bg_03, a different name from the htn_banner_bg drawable used for the
	 * self view below.
	 */
	public static final String DRAWABLE_BANNER_BACKGROUD = PACKNAME + "banner_bg_03";
	
	/**	AdSelfView反射获取的资源名称 */
	public static final String DRAWABLE_ADSELFVIEW_BG		= PACKNAME + "banner_bg";
	public static final String DRAWABLE_ADSELFVIEW_ARROW	= PACKNAME + "banner_arrows";
	public static final String DRAWABLE_ADSELFVIEW_MORE		= PACKNAME + "banner_more";
	
	/**   PushNotify反射获取的资源名称 */
	public static final String DRAWABLE_PUSH_WELCOME		= PACKNAME + "title_welcome";
	public static final String DRAWABLE_PUSH_ICON			= PACKNAME + "push_star";
	
	/**	extDialog反射获取的资源名 */
	public static final String DRAWABLE_EXIT_HOT		= PACKNAME + "dialog_hot";
	public static final String DRAWABLE_EXIT_NEW		= PACKNAME + "dialog_new";
	public static final String DRAWABLE_EXIT_FREE		= PACKNAME + "dialog_free";
	public static final String DRAWABLE_EXIT_BG			= PACKNAME + "dialog_bg";
	public static final String DRAWABLE_EXIT_ITEM		= PACKNAME + "dialog_itembg";
	public static final String DRAWABLE_EXIT_NO			= PACKNAME + "btns_cancel";
	public static final String DRAWABLE_EXIT_YES		= PACKNAME + "btns_yes";
	public static final String DRAWABLE_EXIT_GET		= PACKNAME + "btns_get";
	public static final String DRAWABLE_EXIT_MORE		= PACKNAME + "btns_more";
	public static final String DRAWABLE_EXIT_EXIT		= PACKNAME + "title_exit";
	/**
	 * This name and DRAWABLE_EXIT_SPLASH_BG end with an underscore, unlike the other names here.
	 */
	public static final String DRAWABLE_SPLASH_X		= PACKNAME + "btn_x_";
	public static final String DRAWABLE_SPLASH_STAR		= PACKNAME + "dialog_stars";
	public static final String DRAWABLE_EXIT_SPLASH_BG		= PACKNAME + "dialog_frame_";
	/**
	 * Resolves to htn_btns_free, a different name from DRAWABLE_BANNER_FREE above, which is
	 * htn_banner_free.
	 */
	public static final String DRAWABLE_EXIT_BANNER_FREE		= PACKNAME + "btns_free";

	/** strap反射获取的资源名称 */
	public static final String DRAWABLE_MORE_ICON		= PACKNAME + "more_icon";
	public static final String DRAWABLE_MORE_TITLE		= PACKNAME + "more_title";
	public static final String DRAWABLE_MORE_TEXT		= PACKNAME + "more_text";
	public static final String DRAWABLE_MORE_ARROWS		= PACKNAME + "more_arrows";
	public static final String DRAWABLE_MORE_FREE		= PACKNAME + "more_free";
	public static final String DRAWABLE_HOME_MORE_BG    = PACKNAME + "home_more_bg";
	/**
	 * The only name without the htn_ prefix, so it stays ic_launcher_push exactly as written.
	 */
	public static final String DRAWABLE_PUSH_ICON_DEFAULT	= "ic_launcher_push";
	
	
	/** 其他资源 */
	public static final String DRAWABLE_TAB_INDICATOR	= PACKNAME + "tab_indicator";
}
