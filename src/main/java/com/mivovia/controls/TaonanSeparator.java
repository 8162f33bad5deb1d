/*
 * Draws one line through the center of the view, horizontal or vertical, with color and stroke
 * width set through setters that each trigger a redraw.
 */
package com.mivovia.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

/**
 * A line across (horizontal) or down the middle of the view.
 */
public class TaonanSeparator extends View {
	private Paint paint = new Paint();
	private boolean horizontal = true;

	public TaonanSeparator(Context context) {
		super(context);
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	public void setOrientation(boolean horizontal) {
		this.horizontal = horizontal;
		invalidate();
	}

	/** unit is a TypedValue.COMPLEX_UNIT_* value, e.g. (1, 1.0f) = 1dip. */
	public void setWide(int unit, float size) {
		paint.setStrokeWidth(TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics()));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The line runs the full width or height at the midpoint, so the view's size decides its
		// length and position.
		float w = getWidth(), h = getHeight();
		if (horizontal) {
			canvas.drawLine(0, h / 2, w, h / 2, paint);
		} else {
			canvas.drawLine(w / 2, 0, w / 2, h, paint);
		}
	}
}
