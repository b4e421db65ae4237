/*
 * A plain record for one promoted app, filled by AppDataJsonParse. Equality is by name only, and
 * toString joins the fields for debug logs.
 */
package com.dorrafen.adlib;

public class AppData {
	public String action;
	public String iconUrl;
	public String name;
	public String desc;
	public String pkgName;

	public boolean equals(AppData obj){
		return obj != null && this.name.equals(obj.name);
	}

	@Override
	public String toString() {
		String actionInfo = "action=" + action;
        String iconInfo = "icon=" + iconUrl;
		String nameInfo = "name=" + name;
		String descInfo = "desc" + desc;
        String pkgNameInfo = "pname" + pkgName;
		return actionInfo + "," +  iconInfo + "," + nameInfo + "," + descInfo + "," + pkgNameInfo;
	}
}
