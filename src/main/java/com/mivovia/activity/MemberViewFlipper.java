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
	 * A photo that arrived while the gallery was hidden has only its file path in the tag (MemberViewActivity); it is drawn
	 * when shown. showNext/showPrevious come through here.
	 */
	@Override
	public void setDisplayedChild(int whichChild) {
		super.setDisplayedChild(whichChild);
		View child = getCurrentView();
		if (child instanceof ImageView && ((ImageView) child).getDrawable() == null && child.getTag() instanceof String)
			((ImageView) child).setImageDrawable(Drawable.createFromPath((String) child.getTag()));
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
