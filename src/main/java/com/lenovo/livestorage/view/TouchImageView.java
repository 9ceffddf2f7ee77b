/*
 * Makes an ImageView pinch-zoomable: touch events feed a ScaleGestureDetector, whose listener
 * scales one kept Matrix about the gesture's focus point and applies it as the image matrix.
 */
package com.lenovo.livestorage.view;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that zooms with two fingers; a tap still reaches the click listener.
 */
public class TouchImageView extends ImageView {
	private Matrix mMatrix = new Matrix();
	private ScaleGestureDetector mScaleDetector;

	public TouchImageView(Context context) {
		super(context);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// On the first scale the current image matrix is copied before switching to
				// MATRIX, so zooming starts from the image as it is laid out.
				if (getScaleType() != ScaleType.MATRIX) {
					mMatrix.set(getImageMatrix());
					setScaleType(ScaleType.MATRIX);
				}
				mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(),
						detector.getFocusY());
				setImageMatrix(mMatrix);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		// Consumed while a scale runs; otherwise ImageView's handling runs, so taps still click.
		return mScaleDetector.isInProgress() || super.onTouchEvent(event);
	}
}
