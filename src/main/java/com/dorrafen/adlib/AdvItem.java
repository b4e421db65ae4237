/*
 * Holds one mutable ad entry that the JSON parser fills field by field; printf joins the url,
 * weight, type, name and both country fields into one comma-separated string.
 */
package com.dorrafen.adlib;

public class AdvItem {
	public String urlPrefix;		// 关联的图片url
	public int    hit;				// 点击次数
	public int    oldWeight;		// 原始权重
	public int    weight;			// 该图片的权重
	public String type;				// 类型
	public String name;				//名字
	public String rc;				//保留国家
	public String dc;            	//排除国家
	
	public SplashItem splashItem;
	public String printf(){
		String result = "url=" + urlPrefix;
		result = result+","+"weight="+weight;
		result = result+","+"type="+type;
		result = result+","+"name"+name;
		result = result+","+"optin="+rc;
		result = result+","+"optout"+dc;
		return result;
    }
	
}
