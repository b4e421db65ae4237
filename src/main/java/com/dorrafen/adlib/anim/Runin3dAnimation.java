package com.dorrafen.adlib.anim;

/**
 * The card turns into view around its vertical axis.
 */
public class Runin3dAnimation extends Rotation3DAnimation {
	public Runin3dAnimation() {
		super(500, true, 90, 0);
	}
}
