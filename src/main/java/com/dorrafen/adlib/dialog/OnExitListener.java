/*
 * Callback that ExitDialog passes unchanged to DialogWidget as the exit action.
 */
package com.dorrafen.adlib.dialog;

public interface OnExitListener {
	void onExitEvent();
}
