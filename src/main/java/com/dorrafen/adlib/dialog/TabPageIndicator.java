/*
 * Shows a horizontal row of equal-width text tabs, each of which remembers its position index. A
 * tap marks that tab selected. It notifies the OnTabReselectedListener only when the tapped index
 * differs from the current one. Outside code can call setCurrentItem to mirror another view
 * without triggering the listener.
 */
package com.dorrafen.adlib.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrafen.adlib.ResourcesHelper;

public class TabPageIndicator extends LinearLayout {

	public interface OnTabReselectedListener {
		void onTabReselected(int position);
	}

	private OnTabReselectedListener mTabReselectedListener;

	private final View.OnClickListener mTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			TabView tabView = (TabView) view;

			final int newSelected = tabView.getIndex();
			// The check runs before setCurrentItem, so it still sees the old index. Tapping tab 2
			// while tab 0 is current notifies with 2, and tapping tab 2 again notifies nothing.
			if (getCurrentItem() != newSelected
					&& mTabReselectedListener != null)
				mTabReselectedListener.onTabReselected(newSelected);
			setCurrentItem(newSelected);
		}
	};

	public void setOnTabReselectedListener(OnTabReselectedListener listener) {
		mTabReselectedListener = listener;
	}

	public TabPageIndicator(Context context) {
		super(context);

		setOrientation(LinearLayout.HORIZONTAL);
	}

	private class TabView extends TextView {

		private int mIndex;

		public TabView(Context context) {
			super(context);

			setGravity(Gravity.CENTER);
			setBackgroundResource(ResourcesHelper.getDrawable(context,
					"htn_tab_indicator"));
			setTextSize(12.0f);
			setTextColor(0xff555555);
			setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			setMaxLines(1);
			
			// Padding is given in dp and scaled to pixels: at density 2.0, 22 dp becomes 44 px and
			// 12 dp becomes 24 px.
			float density = context.getResources().getDisplayMetrics().density;
			setPadding((int) (22 * density), (int) (12 * density),
					(int) (22 * density), (int) (12 * density));
		}

		public int getIndex() {
			return mIndex;
		}
	}

	public void addTab(CharSequence text, int index) {

		TabView tabView = new TabView(getContext());

		tabView.mIndex = index;
		tabView.setFocusable(true);
		tabView.setOnClickListener(mTabClickListener);
		tabView.setText(text);

		// Width 0 with weight 1 splits the row evenly among all tabs.
		addView(tabView,
				new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

		// Adding any tab resets the selection to the first tab.
		setCurrentItem(0);
	}

	private int mSelectedTabIndex = 0;

	public void setCurrentItem(int item) {
		mSelectedTabIndex = item;

		final int tabCount = getChildCount();
		for (int i = 0; i < tabCount; i++) {
			final View child = getChildAt(i);
			final boolean isSelected = (i == item);
			child.setSelected(isSelected);
		}
	}

	public int getCurrentItem() {
		return mSelectedTabIndex;
	}
}
