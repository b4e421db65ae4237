package com.dorrafen.adlib.anim;

/**
 * The card turns out of view around its vertical axis, within the 700 ms the dialog waits before
 * it dismisses.
 */
public class Runout3dAnimation extends Rotation3DAnimation {
	public Runout3dAnimation() {
		super(500, true, 0, -90);
		setFillAfter(true);
	}
}
