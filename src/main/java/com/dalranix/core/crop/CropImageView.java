package com.dalranix.core.crop;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {
	private OnSizeChangedListener onSizeChangedListener;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListener(OnSizeChangedListener onSizeChangedListener) {
		this.onSizeChangedListener = onSizeChangedListener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only while the width is not fixed (first layout, after a crop): the listener fixes it, and
		// calling it on every change would shrink the image again on each layout.
		if (onSizeChangedListener != null && getLayoutParams().width <= 0)
			onSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
	}

	/** Made public for CropImageOnTouchListener, which moves the image by its frame. */
	@Override
	public boolean setFrame(int l, int t, int r, int b) {
		return super.setFrame(l, t, r, b);
	}

	public interface OnSizeChangedListener {
		void onSizeChanged(int w, int h, int oldw, int oldh);
	}
}
