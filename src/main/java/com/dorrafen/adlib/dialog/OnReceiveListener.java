/*
 * Single-method callback that takes no arguments and returns nothing.
 */
package com.dorrafen.adlib.dialog;

public interface OnReceiveListener {
	/**
	 * 成功请求一次墙都会执行该方法
	 */
	void onReceiveEvent();
}
