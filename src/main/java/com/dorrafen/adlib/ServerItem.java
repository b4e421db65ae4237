/*
 * Holds one server entry: a URL, a weight and a country, with empty or zero defaults.
 */
package com.dorrafen.adlib;

public class ServerItem {
	public String url = "";
	public int weight = 0;
	public String country = "";
}
