/*
 * Small view helpers: one turns a dimension string into pixels for the current display, the other
 * detaches a view from its parent group.
 */
package com.dalranix.core.utils;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {

	/** dimen like "300dip", "12sp" or "20px", in pixels. */
	public static float ConvertDimension(Resources res, String dimen) {
		// Suffixes other than dip, dp and sp fall back to pixels, so "20px" and a bare "20" both
		// give 20.
		int unit = TypedValue.COMPLEX_UNIT_PX;
		if (dimen.endsWith("dip") || dimen.endsWith("dp")) {
			unit = TypedValue.COMPLEX_UNIT_DIP;
		} else if (dimen.endsWith("sp")) {
			unit = TypedValue.COMPLEX_UNIT_SP;
		}
		// Trailing lowercase letters are stripped before parsing, so "300dip" parses as 300; a
		// non-numeric rest throws NumberFormatException.
		float value = Float.parseFloat(dimen.replaceAll("[a-z]+$", ""));
		return TypedValue.applyDimension(unit, value, res.getDisplayMetrics());
	}

	public static void RemoveParent(View view) {
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}
}
