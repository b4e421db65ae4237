/*
 * Callback that ExitDialog runs before it dismisses itself on cancel or Back.
 */
package com.dorrafen.adlib.dialog;

public interface OnCancelGameListener {
	
	void onCancelEvent();
}
