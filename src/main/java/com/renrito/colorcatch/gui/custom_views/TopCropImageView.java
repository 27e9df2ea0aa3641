/*
 * Scales its drawable to fill the padded view area without distortion, centers it horizontally and
 * keeps its top edge pinned, so any overflow is cut from the sides or the bottom. The matrix is
 * recomputed on each setFrame and onLayout call, and the constructor switches to matrix scaling
 * because an image matrix only takes effect in that mode.
 */
package com.renrito.colorcatch.gui.custom_views;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class TopCropImageView extends AppCompatImageView {

	public TopCropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMatrixScaleType();
	}

	/** Set the ImageView to crop the top of the image */
	public final void cropToTop(int l, int t, int r, int b) {
		// nothing to scale until an image is set
		if (getDrawable() == null) {
			return;
		}

		Matrix matrix = getImageMatrix();
		int vWidth = getWidth() - getPaddingLeft()
				- getPaddingRight();
		int vHeight = getHeight() - getPaddingTop()
				- getPaddingBottom();
		int dWidth = getDrawable().getIntrinsicWidth();
		int dHeight = getDrawable().getIntrinsicHeight();
		float scale;
		// Compares aspect ratios by cross-multiplying instead of dividing: a relatively wider
		// drawable is scaled by height so it fills vertically, e.g. 200x100 in a 100x100 view
		// gives 20000 > 10000, scale 1.0, width 200 overflowing.
		if (dWidth * vHeight > vWidth * dHeight) {
			scale = (float) vHeight / (float) dHeight;
		} else {
			scale = (float) vWidth / (float) dWidth;
		}
		matrix.setScale(scale, scale);

		float twidth = dWidth * scale;

		// Shifts left by half the overflow to center horizontally, e.g. 200 wide in 100 moves by
		// -50; there is no vertical shift, so the top stays in place.
		if (twidth>vWidth) {
			matrix.postTranslate(-((twidth - vWidth) / 2f), 0);
		}

		setImageMatrix(matrix);
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right,
							int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		cropToTop(left, top, right, bottom);
	}

	@Override
	public boolean setFrame(int l, int t, int r, int b) {
		cropToTop(l, t, r, b);
		return super.setFrame(l, t, r, b);
	}

	public final void setMatrixScaleType() {
		setScaleType(ScaleType.MATRIX);
	}
}
