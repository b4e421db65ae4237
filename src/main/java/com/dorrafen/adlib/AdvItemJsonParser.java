/*
 * Parses one JSON config string, writes switches and timings into ConfigData's static fields, and
 * appends splash ad entries to a list the caller owns. The constructor clears that list and keeps
 * a reference to it, and parser must then be called. When the context, list or JSON was null,
 * parser only logs an error. Keys are read in the order launcher, splash_params, ad_params,
 * gameMoreUrl, and each is optional.
 */
package com.dorrafen.adlib;

import android.content.Context;
import android.util.Log;

import com.dorrafen.adlib.json.HtnJsonParser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvItemJsonParser
{
	private List<AdvItem> mSplashItems;
	private String json;
	private boolean mInited;
	private String TAG = AdvItemJsonParser.class.getSimpleName();
	Context mContext ;
	public AdvItemJsonParser(Context c, String json,List<AdvItem> splashItems)
	{	
		this.json = json;
		mContext = c ;
		if( mContext==null || splashItems==null || this.json==null){
			return;
		}
		if(splashItems.size() != 0){
			splashItems.clear();
		}
		this.mSplashItems = splashItems;
		mInited = true;
	}

	private void parserAdParams(JSONObject ad_params){
		// Seconds from the config are turned into milliseconds; with 3600 passed as the default,
		// this yields 3,600,000.
		ConfigData.ad_delay = HtnJsonParser.getInt(ad_params, "ad_delay", 3600)*1000;
	}
	
	private void parserSplashParams(JSONObject splash_params){
		if(!mInited){
			DebugUtil.Log("parse splash params faile!,not inited",DebugUtil.TAG_ZIP);
			return;
		}
		if(splash_params == null || !splash_params.has("items")){
			return;
		}
		JSONArray jsonArray;
		try{
			ConfigData.splash_expire_date = HtnJsonParser.getString(splash_params,"over_time","000000");

			jsonArray = splash_params.getJSONArray("items");
			int nLen = jsonArray.length();
			// An even share of 100 is passed as the weight default: 3 items give 33 each. An empty
			// items array divides by zero, and the catch below swallows that after over_time has
			// already been stored.
			int default_weight = 100 / nLen ;
			for (int i = 0; i < nLen; i++){
				AdvItem item = new AdvItem();
				item.type = "splashType";
				item.urlPrefix = HtnJsonParser.getString(jsonArray.getJSONObject(i), "urlPrefix", "");
				item.name = HtnJsonParser.getString(jsonArray.getJSONObject(i), "name", "");
				item.weight = HtnJsonParser.getInt(jsonArray.getJSONObject(i), "weight",default_weight);
				item.rc = HtnJsonParser.getString(jsonArray.getJSONObject(i), "reserve_countrys", "");
				item.dc = HtnJsonParser.getString(jsonArray.getJSONObject(i), "discard_countrys", "");
				AnalysisHelper helper = AnalysisHelper.getInstance(mContext);
				String countrys = HtnJsonParser.getString(jsonArray.getJSONObject(i), "selectedCountry", "");
				// When AnalysisHelper accepts the item's selectedCountry string, selectedWeight
				// replaces the weight, with the current weight passed as its default.
				if(helper.isBelongCountries(countrys,false)){
					item.weight = HtnJsonParser.getInt(jsonArray.getJSONObject(i), "selectedWeight",item.weight);
				}
				
				mSplashItems.add(item);
			}	
		}
		catch(JSONException e){
			e.printStackTrace();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	private void parserLauncherParams(JSONObject launchJson)
	{
		// A missing launcher object leaves op_launch as it was; the switch key is read with true
		// as its default, which maps to "1".
		if(launchJson != null){
			boolean laucher_switch = HtnJsonParser.getBoolean(launchJson, "switch", true);
			if(laucher_switch){
				ConfigData.op_launch = "1";
			}else{
				ConfigData.op_launch = "0";
			}
		}
	}
	public void parser()
	{
		if(!mInited){
			Log.e(TAG,"AppData parser fail,uninit.");
			return ;
		}
		
		try
		{
			JSONObject root = new JSONObject(json);
			
			if(root != null){
				// A value under one of these keys that is not a JSON object throws here, and the
				// outer catch then skips every key after it.
				if(root.has("launcher")) {
					JSONObject launchParams = root.getJSONObject("launcher");
					parserLauncherParams(launchParams);
				}
				if(root.has("splash_params")){
					JSONObject splashParams = root.getJSONObject("splash_params");
					parserSplashParams(splashParams);
				}
				
				if(root.has("ad_params")){
					JSONObject adParams = root.getJSONObject("ad_params");
					parserAdParams(adParams);
				}
				if(root.has("gameMoreUrl")){
					ConfigData.url = HtnJsonParser.getString(root, "gameMoreUrl", "");
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
}
