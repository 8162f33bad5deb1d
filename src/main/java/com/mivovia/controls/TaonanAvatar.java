/*
 * An ImageView subclass for layouts that adds no behaviour beyond its constructor.
 */
package com.mivovia.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TaonanAvatar extends ImageView {

	public TaonanAvatar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
