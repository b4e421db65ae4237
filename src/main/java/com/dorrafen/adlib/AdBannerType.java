/*
 * Lists the six anchor positions a banner can take: the four corners plus top and bottom center.
 */
package com.dorrafen.adlib;

public enum AdBannerType {  
	LEFT_BOTTOM,
	LEFT_TOP,
	RIGHT_BOTTOM,
	RIGHT_TOP,
	CENTER_TOP,
	CENTER_BOTTOM 

}
