/*
 * Builds a white vertical screen with a row of tabs above a horizontal pager, with one page per
 * app category. The constructor links the two views both ways: tapping a tab scrolls the pager,
 * and each pager snap target selects the matching tab. notifyDataSetChanged reads the
 * application's app data and category names and drops apps that are already installed. It adds a
 * clickable list page for each category that still has entries, then tells the PwiListener whether
 * any page exists.
 */
package com.dorrafen.adlib.dialog;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorrafen.adlib.AppData;
import com.dorrafen.adlib.DevConfigInfo;
import com.dorrafen.adlib.UtilHelper;

import java.util.List;
import java.util.Map;

@SuppressLint("ViewConstructor")
public class PageWithIndicator extends LinearLayout {

	private TabPageIndicator tabLayout;
	private ViewFullPager fullPager;
	/**
	 * Next tab index. addPager adds the tab and its page together, so tab i always shows page i.
	 */
	private int countPage = 0;
	
	private PwiListener pwiListener;
	private Context mContext;

	public PageWithIndicator(Context context,
			PwiListener listener) {
		super(context);

		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);

		pwiListener = listener;
		mContext = context;

		tabLayout = new TabPageIndicator(context);
		fullPager = new ViewFullPager(context);

		addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		addView(fullPager, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		tabLayout.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
			@Override
			public void onTabReselected(int position) {
				fullPager.setCurrentItem(position);
			}
		});

		// There is no feedback loop: the tab's setCurrentItem only marks views selected and never
		// calls back into the pager.
		fullPager.setPageChangeListener(new ViewFullPager.PageChangeListener() {
			@Override
			public void PageChanged(int index) {
				tabLayout.setCurrentItem(index);
			}
		});
	}

	public void addPager(View view, CharSequence title) {

		tabLayout.addTab(title, countPage);
		fullPager.addView(view);
		countPage++;
	}

	public void notifyDataSetChanged() {

		final Map<String, List<AppData>> data = UtilHelper.getApplication().getAppData();

		final String categories[] = UtilHelper.getApplication().getAppCategoryNameList().toArray(new String[0]);

		if (data == null || data.size() == 0 || categories == null
				|| categories.length == 0) {
			pwiListener.onFailedEvent();
			return;
		}

		for (int i = 0; i < categories.length; i++) {
			
			final List<AppData> appsData = UtilHelper.getApplication().getAppData().get(categories[i]);
			// drop apps that are already installed
			for (int j = 0; appsData != null && j < appsData.size(); j++) {
				// getPackageInfo throws when the package is not installed, so the catch keeps that
				// entry. When the call succeeds the app is removed and j is stepped back, so the
				// item that shifted into slot j is checked next.
				try {
					getContext().getPackageManager().getPackageInfo(
							appsData.get(j).pkgName, 0);
					appsData.remove(j);
					j--;
				} catch (Exception e) {
				}
			}
			
			// Empty categories get no tab, so a category whose apps are all installed does not
			// appear.
			if(appsData == null || appsData.size() == 0)
				continue;

			ListView list = new ListView(getContext());
			list.setDivider(new ColorDrawable(0xffc0c0c0));
			list.setDividerHeight(1);
			list.setCacheColorHint(0);

			addPager(list, categories[i]);
			
			final GameListAdapter adapter = new GameListAdapter(getContext(),
					appsData);
			list.setAdapter(adapter);

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					try {
						Uri uri = Uri.parse(appsData.get(position).action);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						
						if (DevConfigInfo.getInstance(mContext).IsGooglePlayInstalled() &&  
								appsData.get(position).action.startsWith("market://")) {
							intent.setComponent(mContext.getPackageManager()
									.getLaunchIntentForPackage(
											"com.android.vending")
											.getComponent());
						}
						
						// NEW_TASK lets startActivity succeed when the view's context is not an
						// Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
						getContext().startActivity(intent);
						
					} catch (ActivityNotFoundException e) {
				    }
				}
				
			});
		}
		
		// countPage also counts pages added by earlier calls, so success means at least one page
		// exists in total.
		if(countPage != 0)
			pwiListener.onReceiveEvent();
		else
			pwiListener.onFailedEvent();
	}

	public interface PwiListener {
		public void onReceiveEvent();
		public void onFailedEvent();
	}
}
