/*
 * Builds a self-promotion banner inside this RelativeLayout, listing apps from the application's
 * app list that are not installed on the device. loadAd refills appList, drops installed packages,
 * then uses ConfigData.op_mybanner and a random draw to choose between two views. oneAdView shows
 * a single app card; iconAdView shows a four-icon strip with a "more" button. Both builders read
 * appList and replace this view's children, look icons up in ImageCache with a key derived from
 * the icon URL, and open the app's market action on click. isReady goes true only after loadAd
 * finds candidates and picks a layout, and show() clears it again, so each show needs a fresh
 * loadAd.
 */
package com.dorrafen.adlib.banner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrafen.adlib.AdViewSize;
import com.dorrafen.adlib.AdViewSize.AdBannerSize;
import com.dorrafen.adlib.AppData;
import com.dorrafen.adlib.ConfigData;
import com.dorrafen.adlib.IntentUtility;
import com.dorrafen.adlib.LauncherApplication;
import com.dorrafen.adlib.ResourcesHelper;
import com.dorrafen.adlib.UtilHelper;
import com.dorrafen.adlib.cache.ImageCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@SuppressLint("ViewConstructor") 
public class SelfBannerView extends RelativeLayout {
	
	/**
	 * Context for every child view, and the activity passed to the market and more-games handlers.
	 */
	private Activity mActivity;
	private boolean isReady=false;
	/**
	 * Candidate apps with installed packages removed; filled by loadAd and read by both view
	 * builders, which rely on it being non-empty.
	 */
	private List<AppData> appList=null;
	public SelfBannerView(Activity context) {
		super(context);
		mActivity=context;
		appList = new ArrayList<AppData>();
	}
	public boolean isReady(){
		return isReady;
	}
	/**
	 * Only clears the readiness flag and leaves the displayed views untouched, so isReady reports
	 * true again only after the next successful loadAd.
	 */
	public void show(){
		isReady = false;
	}
	public void loadAd(){
		isReady=false;
		LauncherApplication app = UtilHelper.getApplication();
		// Clears results from an earlier call so that repeated loads do not pile up duplicate
		// entries.
		if (appList!=null && appList.size()!=0) appList.clear();
		if (app!=null){
			List<AppData> apps = app.getAllAppDataList();
			if (apps!=null && apps.size()!=0) appList.addAll(apps);
		}
		// Installed positions are collected first and removed afterwards, because removing while
		// scanning forward would shift the list and skip the element after each removal.
		List<Integer> installedIndexes = new ArrayList<Integer>();
		for (int i=0; i<appList.size(); i++){
			boolean installed=UtilHelper.isInstalledPkg(mActivity, appList.get(i).pkgName);
			if (installed) installedIndexes.add(i);
		}
		// remove from the highest index down so earlier removals don't shift later ones
		for (int i=installedIndexes.size()-1; i>=0; i--){
			try {
				int index = installedIndexes.get(i);
				// index is a primitive int, so List.remove(int) removes by position; passing the
				// Integer would call remove(Object) and look for an equal element instead.
				appList.remove(index);		
			} catch (Exception e) {
			}
		}
		if (appList!=null && appList.size()!=0){
			// "0" turns the banner off: the method returns with isReady still false and any views
			// from an earlier load left in place.
			if (ConfigData.op_mybanner.equalsIgnoreCase("0")) return;
			// "3" forces the single-app card; other values fall through to the random choice.
			if (ConfigData.op_mybanner.equalsIgnoreCase("3")) oneAdView();
			else {
				// nextInt() may be negative, so %2 yields -1, 0 or 1; any even draw (about half)
				// picks the single card, and otherwise the icon strip is used when enough apps
				// remain.
				if (new Random().nextInt()%2==0) oneAdView();
				else{
					// iconAdView reads four entries from the list, so fewer than four candidates
					// always fall back to the single card.
					if (appList.size()<4) oneAdView();
					else try {
						iconAdView();
					} catch (Exception e) {
					}
				}
			}
			isReady = true;
		}
	}
	private void oneAdView(){
		removeAllViews();
		RelativeLayout adLayout = new RelativeLayout(mActivity);
		adLayout.setBackgroundColor(Color.WHITE);
		final ImageView appIcon = new ImageView(mActivity);
		final TextView appName = new TextView(mActivity);
		appName.setGravity(Gravity.CENTER_VERTICAL);
		appName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		appName.setTextColor(Color.BLACK);
		final TextView appDesc = new TextView(mActivity);
		appDesc.setGravity(Gravity.TOP);
		appDesc.setTextColor(Color.BLACK);
		
		RelativeLayout.LayoutParams params;
		RelativeLayout.LayoutParams paramIcon;
		RelativeLayout.LayoutParams paramText;
		RelativeLayout.LayoutParams paramDownload;
		
		// Sizes are in dp scaled by density; for example, at density 2.0 the 468 size gives a
		// 640x100 px card in landscape and a full-width, 120 px-high card in portrait, with a
		// 100x100 px icon.
		if (AdViewSize.getAdSize()==AdBannerSize.ADSIZE_UNIT_468){
			if (AdViewSize.isLandscape())
			params = new RelativeLayout.LayoutParams((int)(320*AdViewSize.getDensity()),(int)(50*AdViewSize.getDensity()));
			else
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)(60*AdViewSize.getDensity()));
			paramIcon = new RelativeLayout.LayoutParams((int)(50*AdViewSize.getDensity()),(int)(50*AdViewSize.getDensity()));
			paramText = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
			appName.setTextSize(12);
			appDesc.setTextSize(12);
			// The text column is offset from the left edge so that it sits beside the left-aligned
			// icon rather than over it.
			paramText.leftMargin=(int)(48*AdViewSize.getDensity());
			paramDownload = new RelativeLayout.LayoutParams((int)(110*AdViewSize.getDensity()),ViewGroup.LayoutParams.MATCH_PARENT);
		}
		else if (AdViewSize.getAdSize()==AdBannerSize.ADSIZE_UNIT_728){
			if (AdViewSize.isLandscape()){
				params = new RelativeLayout.LayoutParams((int)(400*AdViewSize.getDensity()),(int)(72*AdViewSize.getDensity()));
			}	
			else 
				params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)(72*AdViewSize.getDensity()));
			paramIcon = new RelativeLayout.LayoutParams((int)(72*AdViewSize.getDensity()),(int)(72*AdViewSize.getDensity()));
			paramText = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
			appName.setTextSize(15);
			appDesc.setTextSize(15);
			paramText.leftMargin=(int)(72*AdViewSize.getDensity());
			paramDownload = new RelativeLayout.LayoutParams((int)(144*AdViewSize.getDensity()),ViewGroup.LayoutParams.MATCH_PARENT);	
		}
		else{
			if (AdViewSize.isLandscape())
			params = new RelativeLayout.LayoutParams((int)(320*AdViewSize.getDensity()),(int)(50*AdViewSize.getDensity()));
			else params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)(50*AdViewSize.getDensity()));
			paramIcon = new RelativeLayout.LayoutParams((int)(50*AdViewSize.getDensity()),(int)(50*AdViewSize.getDensity()));
			paramText = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			appName.setTextSize(10);
			appDesc.setTextSize(10);
			paramText.leftMargin=(int)(50*AdViewSize.getDensity());
			paramDownload = new RelativeLayout.LayoutParams((int)(100*AdViewSize.getDensity()),ViewGroup.LayoutParams.MATCH_PARENT);
		}
		
		paramIcon.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Landscape adds a 2dp gap on the icon's left, top and bottom edges.
		if(AdViewSize.isLandscape()) 
			paramIcon.setMargins((int)(2*AdViewSize.getDensity()), (int)(2*AdViewSize.getDensity()), 0, (int)(2*AdViewSize.getDensity()));
		addView(adLayout,params);
		// Picks a random candidate; nextInt(size) needs a non-empty list, which loadAd checks
		// before calling.
		final AppData data = appList.get(new Random().nextInt(appList.size()));
		try {
			// The cache key is "img-" plus the hash of the whole URL, replaced by the hash of the
			// text after the last '/' when that slash is not at position 0; for "a/b/icon.png" the
			// key hashes "icon.png". A null URL throws inside the try, and the icon stays blank.
			String key="img-"+data.iconUrl.hashCode();
			int index=data.iconUrl.lastIndexOf('/');
			if (index>0){
			String shortname=data.iconUrl.substring(index+1);
			key="img-"+shortname.hashCode();
			}
			Bitmap bitmap=ImageCache.getBitmapFromCache(key);
			appIcon.setImageBitmap(bitmap);
		} catch (Exception e) {
		}
		appName.setText(data.name);
		appDesc.setText(data.desc);
		// The whole card is clickable and opens the market with the chosen app's action, which the
		// listener captures through the final data reference.
		adLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IntentUtility.openMarket(mActivity, data.action);
			}
		});
		adLayout.addView(appIcon,paramIcon);
		LinearLayout layout = new LinearLayout(mActivity);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Equal weights split the column's height evenly between the name and the description.
		LinearLayout.LayoutParams nameParam=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
		nameParam.weight=1;
		nameParam.setMargins((int)(8*AdViewSize.getDensity()), (int)(8*AdViewSize.getDensity()), 0, 0);
		layout.addView(appName, nameParam);
		LinearLayout.LayoutParams descParam=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
		descParam.weight=1;
		descParam.setMargins((int)(8*AdViewSize.getDensity()), (int)(3*AdViewSize.getDensity()), 0, (int)(8*AdViewSize.getDensity()));
		layout.addView(appDesc, descParam);
		adLayout.addView(layout,paramText);
		LinearLayout downloadLayout = new LinearLayout(mActivity);
		downloadLayout.setBackgroundColor(Color.parseColor("#65b436"));
		paramDownload.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		downloadLayout.setGravity(Gravity.CENTER);
		TextView downText = new TextView(mActivity);
		downText.setTextColor(Color.WHITE);
		downText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		// Picks a button label at random; only results 1 to 3 set text, so any other value leaves
		// the button blank.
		switch (UtilHelper.generateRandom(3)+1) {
			case 1:
				downText.setText("Install Now");
				break;
			case 2:
				downText.setText("Download It");
				break;
			case 3:
				downText.setText("Get It Free");
				break;
		}
		downText.setTextSize(17);
		LinearLayout.LayoutParams downloadTextParam=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		downloadLayout.addView(downText,downloadTextParam);
		adLayout.addView(downloadLayout,paramDownload);
		if (ConfigData.op_mybanner.equalsIgnoreCase("1"))
			adLayout.startAnimation(UtilHelper.getAnimation(600, UtilHelper.ANIM_DOWN));
	}
	private void iconAdView(){
		List<ImageView> iv_list = new ArrayList<ImageView>();
		ImageView icon1 = new ImageView(mActivity);
		iv_list.add(icon1);
		ImageView icon2 = new ImageView(mActivity);
		iv_list.add(icon2);
		ImageView icon3 = new ImageView(mActivity);
		iv_list.add(icon3);
		ImageView icon4 = new ImageView(mActivity);
		iv_list.add(icon4);
		// Asks for four positions in 0..size-1; a null result skips the rebuild below, leaving the
		// current children as they were.
		int[] iconArray = UtilHelper.randomArray(0, appList.size()-1, 4);
		if (iconArray!=null){
			for (int i=0; i<4; i++){
				final AppData di = appList.get(iconArray[i]);
				try {
					String key="img-"+di.iconUrl.hashCode();
					int index=di.iconUrl.lastIndexOf('/');
					if (index>0){
					String shortname=di.iconUrl.substring(index+1);
					key="img-"+shortname.hashCode();
					}
					Bitmap bitmap=ImageCache.getBitmapFromCache(key);	
					iv_list.get(i).setImageBitmap(bitmap);
					// Each listener captures its own di, so every icon opens the market for the
					// app it shows.
					iv_list.get(i).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							IntentUtility.openMarket(mActivity, di.action);
						}
					});
				} catch (Exception e) {
				}	
			}
			// Old children are removed only now, once four icons have been prepared.
			removeAllViews();
			RelativeLayout adLayout = new RelativeLayout(mActivity);
			adLayout.setBackgroundColor(Color.parseColor("#F0F0F0"));
			RelativeLayout.LayoutParams adParams;
			LinearLayout.LayoutParams adIconParam;
			if (AdViewSize.getAdSize()==AdBannerSize.ADSIZE_UNIT_468){
				if (AdViewSize.isLandscape())
					adParams = new RelativeLayout.LayoutParams((int)(320*AdViewSize.getDensity()),(int)(50*AdViewSize.getDensity()));
				else adParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,(int)(50*AdViewSize.getDensity()));
				adIconParam = new LinearLayout.LayoutParams((int)(42*AdViewSize.getDensity()),(int)(42*AdViewSize.getDensity()));
			}	
			else if (AdViewSize.getAdSize()==AdBannerSize.ADSIZE_UNIT_728){
				if (AdViewSize.isLandscape())
					adParams = new RelativeLayout.LayoutParams((int)(400*AdViewSize.getDensity()),(int)(72*AdViewSize.getDensity()));
				else adParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,(int)(72*AdViewSize.getDensity()));
				adIconParam = new LinearLayout.LayoutParams((int)(64*AdViewSize.getDensity()),(int)(64*AdViewSize.getDensity()));
			}	
			else{
				if (AdViewSize.isLandscape())
					adParams = new RelativeLayout.LayoutParams((int)(320*AdViewSize.getDensity()),(int)(50*AdViewSize.getDensity()));
				else adParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,(int)(50*AdViewSize.getDensity()));
				adIconParam = new LinearLayout.LayoutParams((int)(42*AdViewSize.getDensity()),(int)(42*AdViewSize.getDensity()));
			}
			adIconParam.setMargins((int)(6*AdViewSize.getDensity()), (int)(4*AdViewSize.getDensity()), (int)(4*AdViewSize.getDensity()), (int)(3*AdViewSize.getDensity()));
			adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			addView(adLayout,adParams);
			LinearLayout iconLayout = new LinearLayout(mActivity);
			iconLayout.setOrientation(LinearLayout.HORIZONTAL);
			for (ImageView imageView : iv_list){
				// The four icons share one LayoutParams instance, so they get the same size and
				// margins.
				iconLayout.addView(imageView,adIconParam);
			}

			RelativeLayout.LayoutParams iconsParams= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			iconsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			iconsParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			iconsParams.leftMargin=(int)(3*AdViewSize.getDensity());
			adLayout.addView(iconLayout,iconsParams);
			ImageView moreIcon = new ImageView(mActivity);
			// The "more" drawable is looked up by resource name at runtime through
			// ResourcesHelper.
			moreIcon.setImageResource(ResourcesHelper.getDrawable(mActivity, "htn_banner_more"));
			moreIcon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UtilHelper.showMoreGames(mActivity);
					
				}
			});
			RelativeLayout.LayoutParams moreParams= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			moreParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			moreParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			adLayout.addView(moreIcon,moreParams);
			// As in oneAdView, "1" adds a 600 ms downward entry animation to the new layout.
			if (ConfigData.op_mybanner.equalsIgnoreCase("1"))
				adLayout.startAnimation(UtilHelper.getAnimation(600, UtilHelper.ANIM_DOWN));
		}
	}
	/**
	 * The activity argument is not used; only the banner's children are removed.
	 */
	public void onDestroy(Activity activity){
		removeAllViews();
	}



}
