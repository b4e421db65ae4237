/*
 * Builds the exit-confirmation overlay in one of three looks: a plain Yes/More/Cancel box, a box
 * with one or two promoted-app cards, or a full-screen promotion around a splash image in a
 * portrait or landscape form. The constructor stores the three listeners and then calls at most
 * one builder, chosen by the dialog type and, for the splash type, by AdViewSize.isLandscape().
 * Each builder creates its whole view tree in code and sizes it by multiplying dp values by
 * AdViewSize.getDensity(). Button handlers read the listener fields at click time and skip any
 * that are null, while promotion taps log an AnalysisHelper event and call
 * IntentUtility.openMarket. Card and splash content comes from ExitDialog.getBannerList() and
 * ExitDialog.getSplashItem(), and a More button is added only when MoreDialog.canShowMoreBtn()
 * returns true.
 */
package com.dorrafen.adlib.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrafen.adlib.AdViewSize;
import com.dorrafen.adlib.AdvSDK;
import com.dorrafen.adlib.AnalysisHelper;
import com.dorrafen.adlib.AppData;
import com.dorrafen.adlib.IntentUtility;
import com.dorrafen.adlib.ResourcesHelper;
import com.dorrafen.adlib.UtilHelper;
import com.dorrafen.adlib.cache.ImageCache;

import java.util.List;

/**
 * A RelativeLayout whose child is the tree built for the chosen type. It has only this code-level
 * constructor and no XML-inflation constructor, which is the case the ViewConstructor lint
 * suppression covers.
 */
@SuppressLint("ViewConstructor")
public class DialogWidget extends RelativeLayout {
	/**
	 * Dialog type codes for the constructor; any other value falls to the default branch and
	 * leaves the widget with no children.
	 */
	public static final int DIALOG_NOAD = 101;
	public static final int DIALOG_BANNER = 102;
	public static final int DIALOG_SPLASH = 103;

	/**
	 * Callbacks kept for the click handlers the builders attach; each handler checks its field for
	 * null at click time, so a null listener simply produces no callback.
	 */
	private OnExitListener mOnExit;
	private OnCancelGameListener mOnCancel;
	private OnMoreListener mOnMore;

	public DialogWidget(Context context, int dialogType, OnExitListener onExit,
			OnCancelGameListener onCancel, OnMoreListener onMore) {
		super(context);
		this.mOnExit = onExit;
		this.mOnCancel = onCancel;
		this.mOnMore = onMore;
		// The fields are assigned before this switch because the builders' handlers refer to them.
		// For DIALOG_SPLASH the orientation reported at construction time picks the landscape or
		// portrait layout.
		switch (dialogType) {
		case DIALOG_NOAD:
			initNoAd(context);
			break;
		case DIALOG_BANNER:
			initBannerDialog(context);
			break;

		case DIALOG_SPLASH:
			if (AdViewSize.isLandscape()) {
				initSplashLanDialog(context);
			} else {
				initSplashDialog(context);
			}
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	public void initNoAd(final Context context) {
		RelativeLayout layout = new RelativeLayout(context);
		LayoutParams paramsLayout = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		RelativeLayout dialogLayout = new RelativeLayout(context);
		dialogLayout.setBackgroundResource(ResourcesHelper.getDrawable(context,
				"htn_dialog_bg"));
		LayoutParams paramsDialog = new LayoutParams(
				(int) (320 * AdViewSize.getDensity()),
				(int) (160 * AdViewSize.getDensity()));
		paramsDialog.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(dialogLayout, paramsDialog);

		LayoutParams paramsTv = new LayoutParams(LayoutParams.WRAP_CONTENT,
				(int) (50 * AdViewSize.getDensity()));
		paramsTv.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView textView = new TextView(context);
		textView.setText("Are you sure to exit?");
		textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(18);
		textView.setGravity(Gravity.TOP);
		dialogLayout.addView(textView, paramsTv);

		RelativeLayout.LayoutParams paramsButton = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		// The row fills the box but uses BOTTOM gravity, so the buttons rest 20 dp above the box's
		// lower edge with 20 dp side insets.
		paramsButton.setMargins((int) (20 * AdViewSize.getDensity()), 0,
				(int) (20 * AdViewSize.getDensity()),
				(int) (20 * AdViewSize.getDensity()));
		LinearLayout layoutButton = new LinearLayout(context);
		layoutButton.setOrientation(LinearLayout.HORIZONTAL);
		layoutButton.setGravity(Gravity.BOTTOM);
		dialogLayout.addView(layoutButton, paramsButton);

		// One LayoutParams object with weight 1 is shared by every button in the row, so two or
		// three buttons each get an equal share of the width.
		LinearLayout.LayoutParams paramChild = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramChild.weight = 1;
		ImageButton btn_yes = new ImageButton(context);
		btn_yes.setImageResource(ResourcesHelper.getDrawable(context,
				"htn_btns_yes"));
		// A colour value of 0 is fully transparent in ARGB, leaving only the button image visible.
		btn_yes.setBackgroundColor(0);
		layoutButton.addView(btn_yes, paramChild);

		if (MoreDialog.canShowMoreBtn()) {
			ImageButton btn_more = new ImageButton(context);
			btn_more.setImageResource(ResourcesHelper.getDrawable(context,
					"htn_btns_more"));
			btn_more.setBackgroundColor(0);
			layoutButton.addView(btn_more, paramChild);

			btn_more.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (mOnMore != null) {
						mOnMore.onMoreClick();
					}
				}
			});
		}

		ImageButton btn_no = new ImageButton(context);
		btn_no.setImageResource(ResourcesHelper.getDrawable(context,
				"htn_btns_cancel"));
		btn_no.setBackgroundColor(0);
		layoutButton.addView(btn_no, paramChild);

		// btn_x has no text and a transparent background, so it is only a 50x50 dp touch area in
		// the box's top-right corner; it behaves exactly like Cancel.
		LayoutParams paramsX = new LayoutParams((int) (50 * AdViewSize
				.getDensity()), (int) (50 * AdViewSize.getDensity()));
		paramsX.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		Button btn_x = new Button(context);
		btn_x.setBackgroundColor(0);
		dialogLayout.addView(btn_x, paramsX);

		addView(layout, paramsLayout);

		btn_yes.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The activity is finished first and the exit listener runs afterwards, so the
				// listener is called while the activity is already finishing.
				AdvSDK.mActivity.finish();
				if (mOnExit != null) {
					mOnExit.onExitEvent();
				}
			}
		});

		btn_no.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mOnCancel != null) {
					mOnCancel.onCancelEvent();
				}
			}
		});

		btn_x.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mOnCancel != null) {
					mOnCancel.onCancelEvent();
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void initBannerDialog(final Context context) {
		AnalysisHelper.OnEvent(context, AnalysisHelper.EVENT_AD_EXT_LIST);
		RelativeLayout layout = new RelativeLayout(context);
		LayoutParams paramsLayout = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		// subHeight stays 0 when two cards are shown; with a single card it becomes 90, shrinking
		// the box from 320 to 230 dp so no empty card slot remains.
		int subHeight = 0;

		List<AppData> bannerList = ExitDialog.getBannerList();
		AppData appData1 = null;
		final AppData appData2;

		// With one entry that entry is used and appData2 stays null; the second card is built only
		// when subHeight is 0, so appData2 is never read in that case. Otherwise
		// UtilHelper.randomArray picks two indices in 0..size-1, for example in 0..4 for a
		// five-entry list.
		if (bannerList.size() == 1) {
			subHeight = 90;
			appData1 = bannerList.get(0);
			appData2 = null;
		} else {
			int[] arrayIcon = UtilHelper
					.randomArray(0, bannerList.size() - 1, 2);
			appData1 = bannerList.get(arrayIcon[0]);
			appData2 = bannerList.get(arrayIcon[1]);
		}

		RelativeLayout dialogLayout = new RelativeLayout(context);
		dialogLayout.setBackgroundResource(ResourcesHelper.getDrawable(context,
				"htn_dialog_bg"));
		LayoutParams paramsDialog = new LayoutParams(
				(int) (320 * AdViewSize.getDensity()),
				(int) ((320 - subHeight) * AdViewSize.getDensity()));
		paramsDialog.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(dialogLayout, paramsDialog);

		RelativeLayout bannerLayout1 = new RelativeLayout(context);
		bannerLayout1.setBackgroundResource(ResourcesHelper.getDrawable(context,
				"htn_dialog_itembg"));
		LayoutParams paramsBanner1 = new LayoutParams(
				(int) (280 * AdViewSize.getDensity()),
				(int) (90 * AdViewSize.getDensity()));
		// The first card starts 35 dp below the box top and, at 90 dp tall, ends at 125 dp.
		paramsBanner1.setMargins((int) (20 * AdViewSize.getDensity()),
				(int) (35 * AdViewSize.getDensity()),
				(int) (20 * AdViewSize.getDensity()), 0);
		dialogLayout.addView(bannerLayout1, paramsBanner1);

		// These params put the Free button at the card's right, centred vertically, the 60 dp icon
		// at the top-left, and the name and description 85 dp from the left, past the icon's 10 dp
		// margin plus 60 dp width. paramFree and paramIcon are reused for the second card.
		LayoutParams paramFree = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		paramFree.addRule(RelativeLayout.CENTER_VERTICAL);
		paramFree.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		LayoutParams paramIcon = new LayoutParams(
				(int) (60 * AdViewSize.getDensity()),
				(int) (60 * AdViewSize.getDensity()));
		paramIcon.setMargins((int) (10 * AdViewSize.getDensity()),
				(int) (10 * AdViewSize.getDensity()),
				(int) (10 * AdViewSize.getDensity()), 0);

		LayoutParams paramName = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		paramName.setMargins((int) (85 * AdViewSize.getDensity()),
				(int) (10 * AdViewSize.getDensity()), 0, 0);

		LayoutParams paramDesc = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The right margin matches the left, so the single-line description stops 85 dp short of
		// the card's right edge, where the Free button is aligned.
		paramDesc.setMargins((int) (85 * AdViewSize.getDensity()),
				(int) (40 * AdViewSize.getDensity()),
				(int) (85 * AdViewSize.getDensity()), 0);

		ImageButton btn_free = new ImageButton(context);
		btn_free.setImageResource(ResourcesHelper.getDrawable(context,
				"htn_btns_free"));
		btn_free.setBackgroundColor(0);
		bannerLayout1.addView(btn_free, paramFree);

		// The action is copied into a final local so the anonymous click handler can capture it.
		final String action = appData1.action;
		btn_free.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AnalysisHelper.OnEvent(context, AnalysisHelper.EVENT_AD_EXT_LIST_CLK);
				IntentUtility.openMarket(context, action);
			}
		});

		ImageView iv_icon = new ImageView(context);
		
		// Any exception during the lookup, for instance from a null iconUrl, is swallowed and the
		// icon view is still added, just with no image.
		try {

			// The cache key is "img-" plus the hash of the text after the last '/', e.g. a URL
			// ending in "/icons/a.png" hashes "a.png"; with no slash after position 0 the whole
			// URL is hashed. Only a cache lookup happens here and nothing is downloaded, so a
			// missing entry falls back to the htn_more_icon drawable.
			String key = "img-" + appData1.iconUrl.hashCode();
			
			int index = appData1.iconUrl.lastIndexOf('/');
			
			if (index > 0) {
				
				String shortname = appData1.iconUrl.substring(index + 1);
				key = "img-" + shortname.hashCode();
			}
			
			Bitmap bitmap = ImageCache.getBitmapFromCache(key);
			
			if (bitmap != null) {

				iv_icon.setImageBitmap(bitmap);
			} else {

				iv_icon.setImageResource(ResourcesHelper.getDrawable(context, "htn_more_icon"));
			}
		} catch (Exception e) {
		}
		bannerLayout1.addView(iv_icon, paramIcon);

		TextView tv_name = new TextView(context);
		tv_name.setText(appData1.name);
		tv_name.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		tv_name.setTextColor(Color.WHITE);
		tv_name.setTextSize(16);
		bannerLayout1.addView(tv_name, paramName);

		TextView tv_desc = new TextView(context);
		tv_desc.setText(appData1.desc);
		tv_desc.setSingleLine();
		tv_desc.setTextColor(Color.WHITE);
		tv_desc.setTextSize(12);
		bannerLayout1.addView(tv_desc, paramDesc);

		// Second card, built the same way as the first but placed 130 dp from the box top, leaving
		// a 5 dp gap below the first card's 125 dp bottom edge.
		if (subHeight == 0) {
			RelativeLayout bannerLayout2 = new RelativeLayout(context);
			bannerLayout2.setBackgroundResource(ResourcesHelper.getDrawable(
					context, "htn_dialog_itembg"));
			LayoutParams paramsBanner2 = new LayoutParams(
					(int) (280 * AdViewSize.getDensity()),
					(int) (90 * AdViewSize.getDensity()));
			paramsBanner2.setMargins((int) (20 * AdViewSize.getDensity()),
					(int) (130 * AdViewSize.getDensity()),
					(int) (20 * AdViewSize.getDensity()), 0);
			dialogLayout.addView(bannerLayout2, paramsBanner2);

			LayoutParams paramName2 = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			paramName2.setMargins((int) (85 * AdViewSize.getDensity()),
					(int) (10 * AdViewSize.getDensity()), 0, 0);

			LayoutParams paramDesc2 = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			paramDesc2.setMargins((int) (85 * AdViewSize.getDensity()),
					(int) (40 * AdViewSize.getDensity()),
					(int) (85 * AdViewSize.getDensity()), 0);

			ImageButton btn_free2 = new ImageButton(context);
			btn_free2.setImageResource(ResourcesHelper.getDrawable(context,
					"htn_btns_free"));
			btn_free2.setBackgroundColor(0);
			// paramFree is the same object the first card uses; each card is a separate parent, so
			// the same rules place the button identically in both.
			bannerLayout2.addView(btn_free2, paramFree);

			final String action2 = appData2.action;
			btn_free2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					AnalysisHelper.OnEvent(context, AnalysisHelper.EVENT_AD_EXT_LIST_CLK);
					IntentUtility.openMarket(context, action2);
				}
			});

			ImageView iv_icon2 = new ImageView(context);
			try {
				
				String key = "img-" + appData2.iconUrl.hashCode();
				
				int index = appData2.iconUrl.lastIndexOf('/');
				
				if (index > 0) {
					
					String shortname = appData2.iconUrl.substring(index + 1);
					key = "img-" + shortname.hashCode();
				}
				
				Bitmap bitmap = ImageCache.getBitmapFromCache(key);
				
				if (bitmap != null) {

					iv_icon2.setImageBitmap(bitmap);
				} else {

					iv_icon2.setImageResource(ResourcesHelper.getDrawable(context, "htn_more_icon"));
				}
			} catch (Exception e) {
			}
			bannerLayout2.addView(iv_icon2, paramIcon);

			TextView tv_name2 = new TextView(context);
			tv_name2.setText(appData2.name);
			tv_name2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			tv_name2.setTextColor(Color.WHITE);
			tv_name2.setTextSize(16);
			bannerLayout2.addView(tv_name2, paramName2);

			TextView tv_desc2 = new TextView(context);
			tv_desc2.setText(appData2.desc);
			tv_desc2.setSingleLine();
			tv_desc2.setTextColor(Color.WHITE);
			tv_desc2.setTextSize(12);
			bannerLayout2.addView(tv_desc2, paramDesc2);
		}

		// The question sits 45 dp above the box bottom, over the button row, which in this variant
		// is inset only 10 dp from the bottom.
		RelativeLayout.LayoutParams paramsTv = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				(int) (50 * AdViewSize.getDensity()));
		paramsTv.addRule(RelativeLayout.CENTER_HORIZONTAL);
		paramsTv.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		paramsTv.setMargins(0, 0, 0, (int) (45 * AdViewSize.getDensity()));
		TextView textView = new TextView(context);
		textView.setText("Are you sure to exit?");
		textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(18);
		dialogLayout.addView(textView, paramsTv);

		RelativeLayout.LayoutParams paramsButton = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		paramsButton.setMargins((int) (20 * AdViewSize.getDensity()), 0,
				(int) (20 * AdViewSize.getDensity()),
				(int) (10 * AdViewSize.getDensity()));
		LinearLayout layoutButton = new LinearLayout(context);
		layoutButton.setOrientation(LinearLayout.HORIZONTAL);
		layoutButton.setGravity(Gravity.BOTTOM);
		dialogLayout.addView(layoutButton, paramsButton);

		LinearLayout.LayoutParams paramChild = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramChild.weight = 1;

		ImageButton btn_yes = new ImageButton(context);
		btn_yes.setImageResource(ResourcesHelper.getDrawable(context,
				"htn_btns_yes"));
		btn_yes.setBackgroundColor(0);
		layoutButton.addView(btn_yes, paramChild);

		if (MoreDialog.canShowMoreBtn()) {
			ImageButton btn_more = new ImageButton(context);
			btn_more.setImageResource(ResourcesHelper.getDrawable(context,
					"htn_btns_more"));
			btn_more.setBackgroundColor(0);
			layoutButton.addView(btn_more, paramChild);

			btn_more.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (mOnMore != null) {
						mOnMore.onMoreClick();
					}
				}
			});
		}

		ImageButton btn_no = new ImageButton(context);
		btn_no.setImageResource(ResourcesHelper.getDrawable(context,
				"htn_btns_cancel"));
		btn_no.setBackgroundColor(0);
		layoutButton.addView(btn_no, paramChild);

		LayoutParams paramsX = new LayoutParams((int) (50 * AdViewSize
				.getDensity()), (int) (50 * AdViewSize.getDensity()));
		paramsX.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		Button btn_x = new Button(context);
		btn_x.setBackgroundColor(0);
		dialogLayout.addView(btn_x, paramsX);

		addView(layout, paramsLayout);

		// Unlike initNoAd, Yes here only notifies the exit listener and does not finish the
		// activity itself.
		btn_yes.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mOnExit != null) {
					mOnExit.onExitEvent();
				}
			}
		});

		btn_no.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mOnCancel != null) {
					mOnCancel.onCancelEvent();
				}
			}
		});

		btn_x.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mOnCancel != null) {
					mOnCancel.onCancelEvent();
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	public void initSplashDialog(final Context context) {
		AnalysisHelper.OnEvent(context, AnalysisHelper.EVENT_AD_EXT_FULLSCREEN);
		RelativeLayout dialogLayout = new RelativeLayout(context);
		// An ARGB colour whose alpha is below full, so whatever lies behind the widget stays
		// faintly visible.
		dialogLayout.setBackgroundColor(0xD5303030);
		LayoutParams paramsDialog = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		LayoutParams paramsIM = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		paramsIM.addRule(RelativeLayout.CENTER_HORIZONTAL);

		ImageView imageView = new ImageView(context);
		imageView.setImageResource(ResourcesHelper.getDrawable(context,
				"htn_title_exit"));
		dialogLayout.addView(imageView, paramsIM);

		RelativeLayout.LayoutParams paramsButton = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				(int) (48 * AdViewSize.getDensity()));
		// The row is pinned to the bottom; paramsChild gives every button weight 1 and 15 dp side
		// and 5 dp top/bottom margins, so the buttons split the width equally.
		paramsButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		dialogLayout.addView(buttonLayout, paramsButton);
		LinearLayout.LayoutParams paramsChild = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsChild.weight = 1;
		paramsChild.setMargins((int) (15 * AdViewSize.getDensity()),
				(int) (5 * AdViewSize.getDensity()),
				(int) (15 * AdViewSize.getDensity()),
				(int) (5 * AdViewSize.getDensity()));
		ImageButton btn_yes = new ImageButton(context);
		btn_yes.setImageResource(ResourcesHelper.getDrawable(context,
				"htn_btns_yes"));
		btn_yes.setBackgroundColor(0);
		buttonLayout.addView(btn_yes, paramsChild);

		if (MoreDialog.canShowMoreBtn()) {

			ImageButton btn_more = new ImageButton(context);
			btn_more.setImageResource(ResourcesHelper.getDrawable(context,
					"htn_btns_more"));
			btn_more.setBackgroundColor(0);
			buttonLayout.addView(btn_more, paramsChild);

			btn_more.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (mOnMore != null) {
						mOnMore.onMoreClick();
					}
				}
			});
		}

		ImageButton btn_no = new ImageButton(context);
		btn_no.setImageResource(ResourcesHelper.getDrawable(context,
				"htn_btns_cancel"));
		btn_no.setBackgroundColor(0);
		buttonLayout.addView(btn_no, paramsChild);

		RelativeLayout.LayoutParams paramsMain = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		// Tablets get larger insets around the frame (90 dp sides, 81 dp top and bottom) than
		// phones (30 and 55 dp); the frame fills whatever space remains inside them.
		if(AdViewSize.isTablet){
			paramsMain.setMargins((int) (90 * AdViewSize.getDensity()),
					(int) (81 * AdViewSize.getDensity()),
					(int) (90 * AdViewSize.getDensity()),
					(int) (81 * AdViewSize.getDensity()));
		} else {
			paramsMain.setMargins((int) (30 * AdViewSize.getDensity()),
					(int) (55 * AdViewSize.getDensity()),
					(int) (30 * AdViewSize.getDensity()),
					(int) (55 * AdViewSize.getDensity()));
		}
		// The frame drawable is looked up by name, htn_dialog_frame_ followed by the value from
		// UtilHelper.generateRandom(6), so a frame resource has to exist for every value that call
		// can return.
		RelativeLayout mainLayout = new RelativeLayout(context);
		mainLayout.setBackgroundResource(ResourcesHelper.getDrawable(context,
				"htn_dialog_frame_" + UtilHelper.generateRandom(6)));
		dialogLayout.addView(mainLayout, paramsMain);

		RelativeLayout.LayoutParams paramsSplash = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		ImageView imageSplash = new ImageView(context);
		mainLayout.addView(imageSplash, paramsSplash); 

		// The splash bitmap is decoded from the cached file path on every build; if the file can't
		// be decoded, decodeFile yields null and the image view stays empty.
		imageSplash.setBackgroundDrawable(new BitmapDrawable(
				BitmapFactory.decodeFile(ExitDialog.getSplashItem().imgCache)));

		RelativeLayout.LayoutParams paramsFlag = new RelativeLayout.LayoutParams(
				(int) (70 * AdViewSize.getDensity()),
				(int) (70 * AdViewSize.getDensity()));
		paramsFlag.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ImageView imageFlag = new ImageView(context);
		mainLayout.addView(imageFlag, paramsFlag);

		// Values 0, 1 and 2 select a new, hot or free badge; any other value leaves the badge view
		// without a background.
		switch (UtilHelper.generateRandom(3)) {
		case 0:
			imageFlag.setBackgroundResource(ResourcesHelper.getDrawable(context,
					"htn_dialog_new"));
			break;

		case 1:
			imageFlag.setBackgroundResource(ResourcesHelper.getDrawable(context,
					"htn_dialog_hot"));
			break;
		case 2:
			imageFlag.setBackgroundResource(ResourcesHelper.getDrawable(context,
					"htn_dialog_free"));
			break;

		default:
			break;
		}

		// Added with fill-parent params so the translucent backdrop covers the whole widget.
		addView(dialogLayout, paramsDialog);

		btn_yes.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mOnExit != null) {
					mOnExit.onExitEvent();
				}
			}
		});

		btn_no.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mOnCancel != null) {
					mOnCancel.onCancelEvent();
				}
			}
		});

		// getSplashItem() is called again at click time, so the market call uses whichever item
		// ExitDialog holds then, not necessarily the one whose image was decoded above.
		imageSplash.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AnalysisHelper.OnEvent(context, AnalysisHelper.EVENT_AD_EXT_FULLSCREEN_CLK);
				IntentUtility.openMarket(context, ExitDialog.getSplashItem().triggerAction,
						ExitDialog.getSplashItem().pkgName);
			}
		});
	}

	@SuppressWarnings("deprecation")
	public void initSplashLanDialog(final Context context) {
		AnalysisHelper.OnEvent(context, AnalysisHelper.EVENT_AD_EXT_FULLSCREEN);
		RelativeLayout dialogLayout = new RelativeLayout(context);
		dialogLayout.setBackgroundColor(0xD5303030);
		RelativeLayout.LayoutParams paramsAnim = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout animLayout = new RelativeLayout(context);
		dialogLayout.addView(animLayout, paramsAnim);

		// Center Start
		RelativeLayout.LayoutParams paramsAllMain = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		paramsAllMain.addRule(RelativeLayout.CENTER_HORIZONTAL);
		LinearLayout allMainLayout = new LinearLayout(context);
		allMainLayout.setGravity(Gravity.CENTER);
		allMainLayout.setOrientation(LinearLayout.HORIZONTAL);
		animLayout.addView(allMainLayout, paramsAllMain);

		// splash
		double scale = 0.7;
		// The splash width is tied to screen height, not width: with 720 px height, 0.7 gives 504
		// px, and the content column beside it is 504 * 7 / 8 = 441 px, so the centred row is 945
		// px wide.
		int width = (int) (AdViewSize.getHeightPixels() * scale);
		LinearLayout.LayoutParams paramsSplash = new LinearLayout.LayoutParams(
				width,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout splashLayout = new RelativeLayout(context);
		splashLayout.setBackgroundResource(ResourcesHelper.getDrawable(context,
				"htn_dialog_frame_" + UtilHelper.generateRandom(6)));
		allMainLayout.addView(splashLayout, paramsSplash);
		// splash image
		RelativeLayout.LayoutParams paramsImage = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		ImageView imageSplash = new ImageView(context);
		splashLayout.addView(imageSplash, paramsImage);
		imageSplash.setBackgroundDrawable(new BitmapDrawable(
				BitmapFactory.decodeFile(ExitDialog.getSplashItem().imgCache)));
		imageSplash.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AnalysisHelper.OnEvent(context, AnalysisHelper.EVENT_AD_EXT_FULLSCREEN_CLK);
				IntentUtility.openMarket(context, ExitDialog.getSplashItem().triggerAction,
						ExitDialog.getSplashItem().pkgName);
			}
		});
		// flag
		RelativeLayout.LayoutParams paramsFlag = new RelativeLayout.LayoutParams(
				(int) (45 * AdViewSize.getDensity()),
				(int) (45 * AdViewSize.getDensity()));
		paramsFlag.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ImageView imageFlag = new ImageView(context);
		splashLayout.addView(imageFlag, paramsFlag);
		switch (UtilHelper.generateRandom(3)) {
		case 0:
			imageFlag.setBackgroundResource(ResourcesHelper.getDrawable(context,
					"htn_dialog_new"));
			break;

		case 1:
			imageFlag.setBackgroundResource(ResourcesHelper.getDrawable(context,
					"htn_dialog_hot"));
			break;
		case 2:
			imageFlag.setBackgroundResource(ResourcesHelper.getDrawable(context,
					"htn_dialog_free"));
			break;

		default:
			break;
		}
		// 内容介绍
		LinearLayout.LayoutParams paramsContent = new LinearLayout.LayoutParams(
				width * 7 / 8,
				LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		allMainLayout.addView(contentLayout, paramsContent);
		// 内容上部
		LinearLayout.LayoutParams paramsUpDown = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// paramsUpDown, with weight 1, is used for both halves of the content column, so the upper
		// and lower parts each take half its height.
		paramsUpDown.weight = 1.0f;
		RelativeLayout upLayoutR = new RelativeLayout(context);
		// Bottom gravity pushes the name, tagline, stars and Get buttons down against the middle
		// of the column.
		upLayoutR.setGravity(Gravity.BOTTOM);
		contentLayout.addView(upLayoutR, paramsUpDown);
		LinearLayout.LayoutParams paramsUpLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout upLayout = new LinearLayout(context);
		upLayout.setGravity(Gravity.CENTER);
		upLayout.setOrientation(LinearLayout.VERTICAL);
		upLayoutR.addView(upLayout, paramsUpLayout);
		// name
		TextView tv_name = new TextView(context);
		tv_name.setText(ExitDialog.getSplashItem().name);
		tv_name.setTextColor(Color.WHITE);
		tv_name.setTextSize(22);
		tv_name.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
		tv_name.setGravity(Gravity.CENTER);
		upLayout.addView(tv_name);
		// Stars
		LinearLayout.LayoutParams paramsStar = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// paramsStar is shared by the tagline and the star image, giving each a 10 dp top gap.
		paramsStar.setMargins(0, (int) (10 * AdViewSize.getDensity()), 0, 0);
		// Play with friends
		TextView tv_desc = new TextView(context);
		// One of three taglines is chosen at random; any other value leaves the text view empty.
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
		default:
			break;
		}

		tv_desc.setTextColor(Color.WHITE);
		tv_desc.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
		tv_desc.setTextSize(14);
		tv_desc.setGravity(Gravity.CENTER);
		upLayout.addView(tv_desc, paramsStar);

		ImageView imageView = new ImageView(context);
		imageView.setBackgroundResource(ResourcesHelper.getDrawable(context,
				"htn_dialog_stars"));
		upLayout.addView(imageView, paramsStar);

		// 按钮布局
		LinearLayout.LayoutParams paramsBu = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The Get/More row sits 20 dp below the stars.
		paramsBu.setMargins(0, (int) (20 * AdViewSize.getDensity()), 0, 0);
		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setGravity(Gravity.CENTER);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		upLayout.addView(buttonLayout, paramsBu);
		// get button
		ImageButton getButton = new ImageButton(context);
		getButton.setImageResource(ResourcesHelper.getDrawable(context,
				"htn_btns_get"));
		getButton.setBackgroundColor(0);
		// Buttons in this row use default params and no weights, so the row is only as wide as the
		// button images.
		buttonLayout.addView(getButton);
		if (MoreDialog.canShowMoreBtn()) {
			// more button
			ImageButton moreButton = new ImageButton(context);
			moreButton.setImageResource(ResourcesHelper.getDrawable(context,
					"htn_btns_more"));
			moreButton.setBackgroundColor(0);
			buttonLayout.addView(moreButton);
			// on click
			moreButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (mOnMore != null) {
						mOnMore.onMoreClick();
					}
				}
			});
		}

		// get button on click
		getButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AnalysisHelper.OnEvent(context, AnalysisHelper.EVENT_AD_EXT_FULLSCREEN_CLK);
				IntentUtility.openMarket(context, ExitDialog.getSplashItem().triggerAction,
						ExitDialog.getSplashItem().pkgName);
			}
		});

		// 内容下部
		RelativeLayout downLayout = new RelativeLayout(context);
		contentLayout.addView(downLayout, paramsUpDown);
		RelativeLayout.LayoutParams paramsBuD = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsBuD.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		paramsBuD.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The Yes/Cancel row is pinned 20 dp above the bottom of the lower half.
		paramsBuD.setMargins(0, 0, 0, (int) (20 * AdViewSize.getDensity()));
		LinearLayout buttonLayoutD = new LinearLayout(context);
		buttonLayoutD.setGravity(Gravity.CENTER);
		buttonLayoutD.setOrientation(LinearLayout.HORIZONTAL);
		downLayout.addView(buttonLayoutD, paramsBuD);
		// yes button
		ImageButton yesButton = new ImageButton(context);
		yesButton.setImageResource(ResourcesHelper.getDrawable(context,
				"htn_btns_yes"));
		yesButton.setBackgroundColor(0);
		buttonLayoutD.addView(yesButton);
		// no button
		ImageButton noButton = new ImageButton(context);
		noButton.setImageResource(ResourcesHelper.getDrawable(context,
				"htn_btns_cancel"));
		noButton.setBackgroundColor(0);
		buttonLayoutD.addView(noButton);
		// yes button on click
		yesButton.setOnClickListener(new OnClickListener() {

			// As in the portrait splash, Yes only notifies the exit listener.
			public void onClick(View v) {
				if (mOnExit != null) {
					mOnExit.onExitEvent();
				}
			}
		});

		// no button on click
		noButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (mOnCancel != null) {
					mOnCancel.onCancelEvent();
				}
			}
		});

		// are you sure ?textview
		RelativeLayout.LayoutParams paramsTv = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsTv.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		paramsTv.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The question is pinned 85 dp above the bottom of the lower half, which puts it above the
		// Yes/Cancel row at 20 dp.
		paramsTv.setMargins(0, 0, 0, (int) (85 * AdViewSize.getDensity()));
		TextView textView = new TextView(context);
		textView.setText("Are you sure to exit?");
		textView.setGravity(Gravity.CENTER);
		textView.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
		textView.setTextColor(Color.GRAY);
		textView.setTextSize(16);
		textView.setGravity(Gravity.TOP);
		downLayout.addView(textView, paramsTv);
		// add to parent layout
		addView(dialogLayout, paramsAnim);
	}
}
