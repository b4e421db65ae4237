/*
 * A static facade over a self-promotion ad SDK, tying the ads to one host activity. onCreate must
 * run first, because it sets mActivity and mMySelfBanner, which most other methods use without a
 * null check. The banner path runs setupBannerLayout, which lays an overlay on the window, then
 * showBanner and hidBanner, and onDestroy removes the overlay. The game-ad path runs loadGameAd to
 * pick a splash item, then showGameAd or showFullScreen, through showMyGameAd and on to
 * showMySelfGameAd. exitGame shows a single exit dialog at a time, guarded by mIsShowExit.
 */
package com.dorrafen.adlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dorrafen.adlib.banner.SelfBannerView;
import com.dorrafen.adlib.dialog.ExitDialog;
import com.dorrafen.adlib.dialog.InterstitialDialog;
import com.dorrafen.adlib.dialog.OnCancelGameListener;
import com.dorrafen.adlib.dialog.OnExitListener;
import com.dorrafen.adlib.dialog.OnMoreListener;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.Map;

public class AdvSDK {
	/**
	 * Created once, in the first onCreate, and reused for every later activity; isReadySelfBanner
	 * and showMySelfBanner dereference it, so they need onCreate to have run.
	 */
	static SelfBannerView mMySelfBanner = null;


	/**
	 * The last activity passed to onCreate; it serves as the UI-thread target and as the context
	 * for dialogs and store intents.
	 */
	public static Activity mActivity = null;
	/**
	 * Stays -1 until an interstitial is actually shown, then holds the wall-clock milliseconds of
	 * the latest show.
	 */
	public static long mAdShowTime = -1;
	/**
	 * The wrap-content child of mAdLayout, placed by AdBannerType, that holds the banner view.
	 */
	private static RelativeLayout mAdView = null;
	/**
	 * The full-window overlay attached to the decor view; null means no banner layout exists for
	 * the current activity.
	 */
	private static RelativeLayout mAdLayout = null;

	/**
	 * True from the moment an exit dialog is shown until its cancel callback runs, so repeated
	 * exit requests don't stack dialogs.
	 */
	private static boolean mIsShowExit = false;
	final static String TAG = AdvSDK.class.getSimpleName();
	/**
	 * Only stored and returned here; it defaults to true.
	 */
	private static boolean mAllowShowExitDialog = true;


	public static void onCreate(Activity activity) {
		mActivity = activity;
		if (mMySelfBanner == null) {
			mMySelfBanner = new SelfBannerView(mActivity);
		}
		AdViewSize.onCreate(activity);
		DebugUtil.Log("onCreate", "SDK");
	}

	public static void showRate() {
		Log.e(TAG, "show rate!!!!");
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						// If no app handles the market scheme, startActivity throws
						// ActivityNotFoundException, which the catch below logs.
						Uri uri = Uri.parse("market://details?id=" + mActivity.getPackageName());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						mActivity.startActivity(intent);
					} catch (Exception e) {
						Log.e(TAG, "call market is not found!! pkg =" + mActivity.getPackageName());
					}
				}
			});
		}
	}

	public static void allowShowExitDialog(boolean isRequest) {
		mAllowShowExitDialog = isRequest;
	}

	public static boolean isAllowShowExtDialog() {
		return mAllowShowExitDialog;
	}

	/**
	 * Opens devPkg's store page. With the store app installed, the market intent is sent straight
	 * to it; otherwise the https page is opened by whatever app handles web links.
	 */
	public static void IconAdClicked(final String devPkg) {
		if (mActivity == null) {
			DebugUtil.Log("icon ad clicked fail!", "Icon ad Debug");
		} else {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					Log.d("AdvSdk", "Calling Icon Ad Clicked on Android");
					try {
						boolean googlePlayEnabled = DevConfigInfo.getInstance(mActivity).IsGooglePlayInstalled();
						Log.d("AdvSdk", "Calling Icon Ad Clicked on Android google Play Enabled=" + googlePlayEnabled);
						if (googlePlayEnabled) {
							final String apkUrl = "market://details?id=" + devPkg;
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl));
							// Setting the component makes the store app's launcher activity
							// receive the intent, with no chooser.
							intent.setComponent(mActivity.getPackageManager().getLaunchIntentForPackage("com.android.vending").getComponent());
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mActivity.startActivity(intent);
						} else {
							final String packageName = "https://play.google.com/store/apps/details?id=" + devPkg;
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(packageName));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mActivity.startActivity(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	public static void setupBannerLayout(Activity activity, AdBannerType adType) {
		// Only the first call lays out the banner; later calls return here until onDestroy clears
		// the flag.
		if (ConfigData.isShowing_banner) {
			DebugUtil.Log("resetup request banner.", "BannerAd");
			return;
		}
		ConfigData.isShowing_banner = true;
		if (mAdLayout == null) {
			mAdLayout = new RelativeLayout(activity);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			((ViewGroup) (activity.getWindow().getDecorView())).addView(mAdLayout, layoutParams);
		}
		mAdView = new RelativeLayout(activity);
		RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Each type sets one vertical rule and one horizontal rule; a null or unlisted type falls
		// to the else branch, which is the same as CENTER_BOTTOM.
		if (adType == AdBannerType.CENTER_BOTTOM) {
			adViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			adViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		} else if (adType == AdBannerType.CENTER_TOP) {
			adViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			adViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		} else if (adType == AdBannerType.LEFT_BOTTOM) {
			adViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			adViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else if (adType == AdBannerType.LEFT_TOP) {
			adViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			adViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else if (adType == AdBannerType.RIGHT_BOTTOM) {
			adViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			adViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else if (adType == AdBannerType.RIGHT_TOP) {
			adViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			adViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else {
			adViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			adViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
		mAdLayout.addView(mAdView, adViewParams);
	}

	public static void showMySelfGameAd() {
		// The whole interstitial is gated by this flag; when it is false, nothing is shown and
		// mAdShowTime is left unchanged.
		if (!ConfigData.isSelfNgsOpen) {
			DebugUtil.Log("show my Self fullcreen ad is Close!", DebugUtil.TAG_MEDIATION);
			return;
		} else {
			DebugUtil.Log("Self Show!", DebugUtil.TAG_MEDIATION);
		}

		// Reads the op_ctrl online parameter as a key-value map; a missing or empty result keeps
		// the default style 1.
		String configValue = OnlineConfigAgent.getInstance().getConfigParams(mActivity, OnLineParams.TypeToName(OnLineParams.Type.op_ctrl));
		Map<String, String> map = TextHelper.parseParams(configValue);
		// 1: image style, 0: no-image style
		int selfStyle = 1;
		if ((map != null) && (map.size() > 0)) {
			selfStyle = UtilHelper.getMySelfStyle(map.get("selfstyle"));
		}

		SplashItem item_noimage = null;
		// Style 0 needs a selected splash item; an exception or a null item ends the call
		// silently. An item with an empty description falls back to the image interstitial, and
		// any other item gets the no-image ad.
		if (selfStyle == 0) {
			try {
				item_noimage = UtilHelper.getApplication().getSelectedSplashItem();
			} catch (Exception e) {
				return;
			}

			if (item_noimage == null) {
				return;
			} else {
				if (TextUtils.isEmpty(item_noimage.description)) {
					InterstitialDialog ad = new InterstitialDialog(mActivity, ConfigData.op_launch, new OnMoreListener() {
						@Override
						public void onMoreClick() {
							UtilHelper.showMoreGames(mActivity);
						}
					}, null, null);
					// The dialog is shown only if it reports ready, and only a real show updates
					// mAdShowTime.
					if (ad.isReadyShow()) {
						ad.show();
						mAdShowTime = System.currentTimeMillis();
					}
				} else {
					UtilHelper.showNoImageAd(mActivity, item_noimage);
				}
			}
		} else {
			InterstitialDialog ad = new InterstitialDialog(mActivity, ConfigData.op_launch, new OnMoreListener() {
				@Override
				public void onMoreClick() {
					UtilHelper.showMoreGames(mActivity);
				}
			}, null, null);
			if (ad.isReadyShow()) {
				ad.show();
				mAdShowTime = System.currentTimeMillis();
			}
		}
	}


	public static void showFullScreen(final Activity context) {
		final LauncherApplication app = LauncherApplication.getApplication();
		Log.e("HtnAd", "start wait show full screen!");
		// The wait runs on its own thread, and the ad is then shown on the UI thread, as in
		// showGameAd.
		new Thread(new Runnable() {
			public void run() {
				// Blocks this worker thread, passing 4000 to waitHandleZipDirFinish, then passes
				// isLauncher=true, so the ad is attempted even when no image item is available.
				app.waitHandleZipDirFinish(4000);
				Log.e("HtnAd", "wait 1s completed!!");
				context.runOnUiThread(new Runnable() {
					public void run() {
						showMyGameAd(true);
					}
				});
			}
		}, "showFullScreen").start();
	}

	/**
	 * True only when a splash item is selected and its image file exists locally; false when the
	 * application object is null.
	 */
	public static boolean isReadyGameAd() {
		LauncherApplication app = LauncherApplication.getApplication();
		if (app != null) {
			SplashItem item = app.getSelectedSplashItem();
			return (item != null) && (UtilHelper.existFileByUrl(item.imgUrl));
		}
		return false;
	}

	public static void loadGameAd() {
		LauncherApplication app = LauncherApplication.getApplication();
		if (app != null) {
			// Picks a new random splash item; without an application object, nothing happens.
			app.randomSplashItem(true);
		}
	}

	public static void showGameAd(final boolean isLauncher) {
		// Needs onCreate to have set mActivity.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Log.d("AdvSdk", "Calling showGameAd() on Android");
				showMyGameAd(isLauncher);
			}
		});
	}

	/**
	 * Example: the selected item's image is missing, so loadGameAd rerolls once; if the new item
	 * still lacks an image, a non-launcher call returns, while a launcher call goes on. A null
	 * item at the start skips the reroll and goes straight on.
	 */
	static void showMyGameAd(boolean isLauncher) {
		LauncherApplication app = LauncherApplication.getApplication();
		SplashItem item = app.getSelectedSplashItem();
		if ((item != null) && (!UtilHelper.existFileByUrl(item.imgUrl))) {
			loadGameAd();
			item = app.getSelectedSplashItem();
			if (item == null || !UtilHelper.existFileByUrl(item.imgUrl)) {
				DebugUtil.Log("can't random have image splash item!", DebugUtil.TAG_ZIP);
				Log.e("HtnAd", "can't random have image splash item!");
				if (!isLauncher) {
					return;
				}
			}
		}
		// showMySelfGameAd can still decline, through isSelfNgsOpen or the dialog's readiness.
		showMySelfGameAd();
	}


	public static boolean isReadySelfBanner() {
		return mMySelfBanner.isReady();
	}

	public static void loadSelfBannerAd() {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Log.d("AdvSdk", "Calling showGameAd() on Android");
				mMySelfBanner.loadAd();
			}
		});
	}

	/**
	 * Readiness is checked again right after loadAd, so the banner appears in this call only if
	 * loadAd made it ready at once; otherwise the failure is logged.
	 */
	private static void showMySelfBanner(Activity activity) {
		if (!mMySelfBanner.isReady()) {
			mMySelfBanner.loadAd();
		}

		if (mAdView != null && mMySelfBanner.isReady()) {
			// Clearing mAdView first detaches the banner if an earlier call added it here, since
			// adding a view that already has a parent throws IllegalStateException.
			mAdView.removeAllViews();
			mMySelfBanner.show();
			mAdView.addView(mMySelfBanner);
		} else {
			DebugUtil.Log("show my self banner fail!", "BannerAd");
		}
	}

	public static void showBanner() {
		DebugUtil.Log("show my self banner android called!l", "BannerAd");
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Log.d("AdvSdk", "Calling showBanner() on Android");
				if (mAdLayout != null) {
					showMySelfBanner(mActivity);
					// The overlay is made visible even when the banner could not be shown.
					mAdLayout.setVisibility(View.VISIBLE);
				} else {
					DebugUtil.Log("show my self banner fail!,ad layout is null", "BannerAd");
				}

			}
		});
	}

	public static void hidBanner() {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Log.d("AdvSdk", "Calling hidBanner() on Android");
				if (mAdLayout != null) {
					// INVISIBLE keeps the overlay and its banner in place, so a later showBanner
					// can reveal them again.
					mAdLayout.setVisibility(View.INVISIBLE);

				} else {
					DebugUtil.Log("hid my self banner fail!,ad layout is null", "BannerAd");
				}
			}
		});
	}

	/**
	 * These lifecycle hooks have no effect; pausing and resuming leave the banner and dialogs as
	 * they are.
	 */
	public static void onResume(Activity activity) {

	}

	public static void onPause(Activity activity) {

	}

	public static void onDestroy(Activity activity) {
		// Detaches the container and the banner from the destroyed activity's window, so the next
		// setupBannerLayout builds them into the new activity's.
		if (mAdLayout != null) {
			ViewGroup vg = (ViewGroup) (activity.getWindow().getDecorView());
			vg.removeView(mAdLayout);
			mAdView.removeAllViews();
			mAdLayout = null;
			ConfigData.isShowing_banner = false;
		}
	}

	public static void exitGame(final Activity activity, final OnExitListener exitCallback) {
		// Any exception from building or showing the dialog is swallowed, so a failure just means
		// no dialog.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					DebugUtil.Log("exit===>game", "SDK");
					exit(activity, exitCallback);
					return;
				} catch (Exception e) {
					return;
				}
			}
		});
	}

	private static void exit(Context context, OnExitListener exitListener) {
		// The dialog is built only when none is open; mIsShowExit is set after show(), and in the
		// shown code only the cancel callback clears it.
		if (!mIsShowExit) {
			ExitDialog exitDialog = new ExitDialog(context, ConfigData.op_exit, exitListener,
					new OnMoreListener() {
						@Override
						public void onMoreClick() {
							UtilHelper.showMoreGames(mActivity);
						}

					}, new OnCancelGameListener() {
				@Override
				public void onCancelEvent() {
					mIsShowExit = false;
				}
			});
			exitDialog.show();
			mIsShowExit = true;
		}
	}

	public static String getUmengParams(String key) {
		// Uses mActivity as the context, so it needs onCreate to have run.
		return OnlineConfigAgent.getInstance().getConfigParams(mActivity, key);
	}

}
