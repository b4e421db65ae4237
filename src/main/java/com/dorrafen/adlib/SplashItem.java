/*
 * Holds one splash entry's display text, image, action, package and filter data; items compare by
 * index, so sorting puts lower indexes first.
 */
package com.dorrafen.adlib;

public class SplashItem implements Comparable<SplashItem> {
	public String name;
	public int index;
	public String title;
	public String description;
	public String imgUrl;
	public String imgCache;
	public String triggerAction;
	public String pkgName;
	public String[] filters;
	public String[] tag;
	public int duration;

	@Override
	public int compareTo(SplashItem another) {
		return this.index - another.index;
	}
}
