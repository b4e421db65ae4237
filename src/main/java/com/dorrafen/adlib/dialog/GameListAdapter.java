/*
 * List adapter that draws one row per AppData: an icon loaded through AsyncImageView, a name, a
 * description, a fixed "Free" tag and an arrow. Each getView call builds a new row tree instead of
 * reusing convertView, so every row starts with a placeholder icon and a fresh image request.
 * Sizes are dp values scaled by AdViewSize's density.
 */
package com.dorrafen.adlib.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrafen.adlib.AdViewSize;
import com.dorrafen.adlib.AppData;
import com.dorrafen.adlib.ResourcesHelper;

import java.util.List;

public class GameListAdapter extends BaseAdapter {

	private Context mContext;
	private List<AppData> mData;

	public GameListAdapter(Context context, List<AppData> data) {
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		// A null list reports as empty, so the framework asks getView for no rows.
		return (mData == null) ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return (mData == null) ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int padding;
		RelativeLayout.LayoutParams paramsLayout;
		RelativeLayout.LayoutParams paramsImg;
		RelativeLayout.LayoutParams paramsText;
		FrameLayout.LayoutParams paramsDesc;
		LinearLayout.LayoutParams paramsName;

			RelativeLayout layoutItem = new RelativeLayout(mContext);
			// Sizes multiply dp by density and truncate: at density 2.0 this padding is (int) 21.6
			// = 21 px and the icon is 98 px square.
			padding = (int) (10.8 * AdViewSize.getDensity());
			layoutItem.setPadding(padding, padding, padding, padding);

			final AsyncImageView gameIcon = new AsyncImageView(mContext);
			// Ids 1 and 2 only need to be distinct inside this row, because the RelativeLayout
			// rules below refer to them.
			gameIcon.setId(1);
			gameIcon.setImageResource(ResourcesHelper.getDrawable(mContext, "htn_more_icon"));
			paramsImg = new RelativeLayout.LayoutParams((int) (49 * AdViewSize.getDensity()), (int) (49 * AdViewSize.getDensity()));
			layoutItem.addView(gameIcon, paramsImg);

			ImageView img_arrows = new ImageView(mContext);
			img_arrows.setImageResource(ResourcesHelper.getDrawable(mContext, "htn_more_arrows"));
			// The arrow sits on the icon's bottom line at the right edge, below the tag, which
			// stays at the top right.
			paramsImg = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramsImg.addRule(RelativeLayout.ALIGN_BOTTOM, gameIcon.getId());
			paramsImg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			paramsImg.setMargins(0, 0, (int) (3.0f * AdViewSize.getDensity()), 0);
			layoutItem.addView(img_arrows, paramsImg);

			TextView labelText = new TextView(mContext);
			labelText.setText("Free");
			labelText.setId(2);
			// Colours are ARGB with full alpha; text sizes are in scaled pixels.
			labelText.setTextColor(0xffededed);
			labelText.setTextSize(9);
			labelText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			labelText.setGravity(Gravity.CENTER);
			labelText.setBackgroundResource(ResourcesHelper.getDrawable(mContext, "htn_more_free"));
			paramsText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramsText.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutItem.addView(labelText, paramsText);

			LinearLayout layout = new LinearLayout(mContext);
			layout.setOrientation(LinearLayout.VERTICAL);

			final TextView gameName = new TextView(mContext);
			gameName.setEllipsize(TextUtils.TruncateAt.END);
			gameName.setSingleLine(true);
			gameName.setTextColor(0xff203752);
			gameName.setTextSize(16);
			gameName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			paramsName = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			paramsName.setMargins(0, 0, 0, (int) (3.0f * AdViewSize.getDensity()));
			layout.addView(gameName, paramsName);

			final TextView gameDesc = new TextView(mContext);
			gameDesc.setEllipsize(TextUtils.TruncateAt.END);
			gameDesc.setSingleLine(true);
			gameDesc.setTextColor(0xff8f9092);
			gameDesc.setTextSize(12);
			gameDesc.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			paramsDesc = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			layout.addView(gameDesc, paramsDesc);

			// The text column fills the gap between icon and tag and lines up with the icon's
			// bottom, so name and description sit beside the lower part of the icon.
			paramsLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramsLayout.addRule(RelativeLayout.ALIGN_BOTTOM, gameIcon.getId());
			paramsLayout.addRule(RelativeLayout.RIGHT_OF, gameIcon.getId());
			paramsLayout.addRule(RelativeLayout.LEFT_OF, labelText.getId());
			paramsLayout.setMargins((int) (8 * AdViewSize.getDensity()), 0, 0, 0);
			layoutItem.addView(layout, paramsLayout);

		// Reads mData directly, relying on getCount having reported a non-null list; a null
		// AppData leaves the placeholder icon and empty text.
		AppData appData = mData.get(position);
		if (appData != null) {
			gameIcon.setImageUrl(mContext, appData.iconUrl);
			gameName.setText(appData.name);
			gameDesc.setText(appData.desc);
		}

		return layoutItem;
	}

	class ViewHolder {
		AsyncImageView appIcon;
		TextView appName;
		TextView appDesc;
		TextView appPrice;
	}
}
