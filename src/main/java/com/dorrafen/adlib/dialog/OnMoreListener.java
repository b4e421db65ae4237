/*
 * One-method callback that ExitDialog hands unchanged to DialogWidget.
 */
package com.dorrafen.adlib.dialog;

public interface OnMoreListener {
	/**
	 * 监听更多游戏按钮点击的事件
	 */
	void onMoreClick();
}
