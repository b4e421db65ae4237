/*
 * Each frame, the animation turns the linear blend of two angles into a Camera rotation about X or
 * Y and copies the camera's matrix into the frame's Transformation. The matrix is shifted so that
 * the turn pivots on the view's centre, which initialize works out from the view's size before any
 * frame is drawn.
 */
package com.dorrafen.adlib.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns the view in 3D about its centre from edge-on to flat: around the Y axis for RIGHT and
 * LEFT, around the X axis for UP and DOWN.
 */
public class Rotation3DAnimation extends Animation {

	public enum RotationDirec {
		RIGHT, LEFT, UP, DOWN
	}

	private final boolean mAroundY;
	private final float mFromDegrees;
	private final float mToDegrees;
	private float mCenterX, mCenterY;
	private final Camera mCamera = new Camera();

	public Rotation3DAnimation(int duration, RotationDirec direction) {
		// RIGHT and DOWN start at -90 degrees and LEFT and UP at 90, and every direction ends at
		// 0; for example, RIGHT turns about Y from -90 to 0 and UP turns about X from 90 to 0.
		this(duration, direction == RotationDirec.RIGHT || direction == RotationDirec.LEFT,
				direction == RotationDirec.RIGHT || direction == RotationDirec.DOWN ? -90 : 90, 0);
	}

	Rotation3DAnimation(int duration, boolean aroundY, float fromDegrees, float toDegrees) {
		mAroundY = aroundY;
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		setDuration(duration);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCenterX = width / 2f;
		mCenterY = height / 2f;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// The blend is linear: halfway through, at interpolatedTime 0.5, a turn from 90 to 0 gives
		// 45 degrees.
		float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
		Matrix matrix = t.getMatrix();
		// The save and restore pair keeps each frame's rotation from adding to the last one on the
		// shared camera.
		mCamera.save();
		if (mAroundY) {
			mCamera.rotateY(degrees);
		} else {
			mCamera.rotateX(degrees);
		}
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// The view's centre is moved to the origin before the rotation and moved back after it;
		// without this the view would pivot on its top-left corner.
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
