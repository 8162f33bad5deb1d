package com.mivovia.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.mivovia.domain.Contact;

/**
 * The member's full-size photos, one ImageView child each.
 */
public class MemberViewFlipper extends ViewFlipper {
	private Contact contact;

	public MemberViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	/**
	 * The children's bitmaps were decoded from downloaded files (not shared resources), so they are freed here.
	 */
	public void recycle() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof ImageView) {
				Drawable drawable = ((ImageView) child).getDrawable();
				((ImageView) child).setImageDrawable(null);
				if (drawable instanceof BitmapDrawable) {
					((BitmapDrawable) drawable).getBitmap().recycle();
				}
			}
		}
	}
}
