/*
 * Parses JSON whose top-level keys are category names and whose values are arrays of app objects
 * into AppData lists. The constructor checks its inputs and clears the caller's map, and parser
 * then fills that same map in place. If the constructor rejects its inputs, parser only logs and
 * returns.
 */
package com.dorrafen.adlib;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppDataJsonParse {

	private Context mContext = null;
	private String mJsonContent = null;
	/**
	 * The caller's own map, so results appear there, not in a copy.
	 */
	private Map<String, List<AppData>> mCategoryAppMap = null;
	private boolean mInited = false;
	private String TAG = AppDataJsonParse.class.getSimpleName();

	public AppDataJsonParse(Context context, String jsonContent, Map<String, List<AppData>> categoryApps){
		// Any null argument leaves mInited false, which makes parser a logged no-op.
		if(context == null || categoryApps == null || jsonContent == null){
			return;
		}

		if(categoryApps.size() != 0){
			categoryApps.clear();
		}

		mContext = context;
		mJsonContent = jsonContent;
		mCategoryAppMap= categoryApps;
		mInited = true;
	}

	@SuppressWarnings("unchecked")

	public void parser(){
		if(!mInited){
			Log.e(TAG, "AppData parser fail,uninit.");
			return;
		}
		final String jsonString = mJsonContent;
		try {
			JSONParser parser = new JSONParser();

			JSONObject jsonObject = (JSONObject) parser.parse(jsonString);
			// Cleared again, so a second parser call replaces the results instead of adding to
			// them.
			mCategoryAppMap.clear();
			if (jsonObject != null) {
				Set<String> classifyValue = jsonObject.keySet();
				Iterator<String> it = classifyValue.iterator();
				List<String> categoryNameList = new ArrayList<String>();
				while (it.hasNext()) {
					String categoryName = it.next();
					if(categoryName == null || categoryName.trim().length() == 0){
						// Removing through the key-set iterator also drops the blank-named entry
						// from jsonObject itself.
						it.remove();
					}else{
						categoryNameList.add(categoryName);
					}
				}

				// keep categories in the order they appear in the json text
				Collections.sort(categoryNameList, new Comparator() {
					@Override
					public int compare(Object lhs, Object rhs) {
						// Example: in text {"b":[..],"a":[..]}, the key "b": is found before "a":,
						// so b sorts first. A key written with a space before its colon is not
						// found (-1), so it sorts ahead of all others.
						String key = "\"" + lhs + "\":";
						int leftPos = jsonString.indexOf(key);
						key = "\"" + rhs + "\":";
						int rightPos = jsonString.indexOf(key);
						return leftPos - rightPos;
					}
				});

				// 解析json数据文件里的类别标签的信息
				for (int i = 0; i < categoryNameList.size(); i++) {
					JSONArray jsonArray = (JSONArray) jsonObject
							.get(categoryNameList.get(i));
					if (jsonArray == null) {
						// Returns from the whole parse, not just this category, so categories
						// already added stay in the map and the later ones are lost; any exception
						// from a cast below likewise keeps what was filled so far.
						return;
					}

					// 解析json数据文件里的每个类别标签内的应用信息
					for (int j = 0; j < jsonArray.size(); j++) {

						JSONObject jsonObjectInfo = (JSONObject) jsonArray.get(j);
						AppData appdata = new AppData();
						appdata.action = (String) jsonObjectInfo.get("action");
						appdata.name = (String) jsonObjectInfo.get("name");	
						appdata.pkgName = (String) jsonObjectInfo.get("pkgName");
			
						if(TextUtils.isEmpty(appdata.pkgName)){
							if((appdata.action != null) 
								&& (appdata.action.startsWith("market://details?id="))){
								
								appdata.pkgName = appdata.action.substring(("market://details?id=").length());
							}
						}
						appdata.iconUrl = (String) jsonObjectInfo.get("iconUrl");
						appdata.desc = (String) jsonObjectInfo.get("desc");
						String category = categoryNameList.get(i);

						DebugUtil.Log("App Data category name " + category 
								+ "item config is " + appdata.toString(), DebugUtil.TAG_SETTING);
						//判断是不是已经有了相关分类的
						if(!mCategoryAppMap.containsKey(category)){
							List<AppData> dataList = new ArrayList<AppData>();
							dataList.add(appdata);
							mCategoryAppMap.put(category, dataList);
						}else{
							List<AppData> dataList = mCategoryAppMap.get(category);
							dataList.add(appdata);
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
