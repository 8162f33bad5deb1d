/*
 * A TextView subclass that adds no behaviour; both constructors just pass their arguments to
 * TextView.
 */
package com.mivovia.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EditItemTextView extends TextView {

	public EditItemTextView(Context context) {
		super(context);
	}

	public EditItemTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
