/*
 * Full-screen dialog listing more apps: a white column with an image title bar above a
 * PageWithIndicator pager. The pager's listener sets isSucceeded, and setCompleteListener reports
 * readiness only at the moment it is called. canShowMoreBtn separately checks that app data and
 * categories are present.
 */
package com.dorrafen.adlib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorrafen.adlib.AdViewSize;
import com.dorrafen.adlib.AppData;
import com.dorrafen.adlib.ResourcesHelper;
import com.dorrafen.adlib.UtilHelper;

import java.util.List;
import java.util.Map;

public class MoreDialog extends Dialog {
	/**
	 * Static, so each new dialog replaces it, and getLayout builds its views with the context of
	 * the most recently constructed dialog.
	 */
	private static Context mContext;
	private boolean isSucceeded = false;

	public MoreDialog(Context context) {
		super(context, ResourcesHelper.getStyle(context, "dialog_splash"));
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout.LayoutParams paramsDialog = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// isSucceeded stays false until the pager made in getLayout reports success.
		this.setContentView(getLayout(), paramsDialog);
	}

	public void setCompleteListener(MoreCompleteListener l) {
		// The listener is not kept: if the pager has not yet succeeded, it is never called, even
		// when success arrives later.
		if (isReady()) {
			l.completeEvent();
		}
	}

	public interface MoreCompleteListener {
		void completeEvent();
	}

	public LinearLayout getLayout() {
		LinearLayout container = new LinearLayout(mContext);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setBackgroundColor(0xffffffff);

		RelativeLayout layoutTitle = new RelativeLayout(mContext);
		FrameLayout.LayoutParams paramsTitle = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		container.addView(layoutTitle, paramsTitle);
		layoutTitle.setBackgroundResource(ResourcesHelper.getDrawable(mContext, "htn_more_title"));

		ImageView img_text = new ImageView(mContext);
		RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsText.setMargins((int) (12 * AdViewSize.getDensity()), 0, 0, 0);
		paramsText.addRule(RelativeLayout.CENTER_VERTICAL);
		img_text.setBackgroundResource(ResourcesHelper.getDrawable(mContext, "htn_more_text"));
		layoutTitle.addView(img_text, paramsText);

		// isSucceeded follows the latest pager event, so a failure after a success resets it.
		PageWithIndicator pageWithIndicator = new PageWithIndicator(getContext(), new PageWithIndicator.PwiListener() {

			@Override
			public void onReceiveEvent() {
				isSucceeded = true;
			}

			@Override
			public void onFailedEvent() {
				isSucceeded = false;
			}

		});
		pageWithIndicator.notifyDataSetChanged();
		FrameLayout.LayoutParams paramsLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		container.addView(pageWithIndicator, paramsLayout);

		return container;
	}

	private boolean isReady() {
		return isSucceeded;
	}

	public static boolean canShowMoreBtn() {
		boolean ret = false;
		try {
			Map<String, List<AppData>> map = UtilHelper.getApplication().getAppData();
			String[] cats = UtilHelper.getApplication().getAppCategoryNameList().toArray(new String[0]);
			// Both the data map and the category list must be non-empty. A null map gives false,
			// and a null category list throws on toArray, which the catch also turns into false.
			if (map != null && map.size() != 0 && cats != null && cats.length != 0) {
				ret = true;
			}
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}
}
