/*
 * Fills a single SplashItem from JSON text: construct the parser with the text, call parser(),
 * then read getItem(). Each field is read through HtnJsonParser with a fallback value. Any
 * exception is swallowed, which can leave the item partly filled.
 */
package com.dorrafen.adlib;

import com.dorrafen.adlib.json.HtnJsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashJsonParser {

	private String mJson;
	private SplashItem mSplashItem;

	public SplashJsonParser(String json) {
		this.mJson = json;
		this.mSplashItem = new SplashItem();
	}

	public SplashItem getItem() {
		return mSplashItem;
	}

	/**
	 * Before this runs, getItem returns an item whose fields are all null or 0.
	 */
	public void parser() {
		try {
			JSONObject jsonObj = new JSONObject(mJson);
			if (jsonObj != null) {
				mSplashItem.imgUrl = HtnJsonParser.getString(jsonObj, "imgUrl",
						"");
				mSplashItem.triggerAction = HtnJsonParser.getString(jsonObj,
						"action", "");
				mSplashItem.pkgName = HtnJsonParser.getString(jsonObj,
						"pkgName", "");
				mSplashItem.duration = HtnJsonParser.getInt(jsonObj, "duration",
						5);

				String[] filters = HtnJsonParser.getArray(jsonObj, "filters",
						new String[0]);
				// the item's own package is always filtered
				List<String> filterList = new ArrayList<String>(Arrays.asList(filters));
				// With filters ["a"] and pkgName "b", the result is ["a","b"]. With no pkgName
				// key, pkgName is "", so an empty string joins the list.
				if (!filterList.contains(mSplashItem.pkgName))
					filterList.add(mSplashItem.pkgName);
				mSplashItem.filters = filterList.toArray(new String[0]);

				// A missing tag gives [""], because splitting an empty string yields one empty
				// element.
				mSplashItem.tag = HtnJsonParser.getString(jsonObj, "tag", "")
						.split(",");
				mSplashItem.name = HtnJsonParser.getString(jsonObj, "name",
						"Featured Game");
				// Title and description fall back to the item's current values, which are null on
				// a fresh item.
				mSplashItem.title = HtnJsonParser.getString(jsonObj, "title",
						mSplashItem.title);
				mSplashItem.description = HtnJsonParser.getString(jsonObj,
						"desc", mSplashItem.description);
			}
		} catch (JSONException e) {
		} catch (Exception e) {
		}
	}
}
