/*
 * Builds state-based backgrounds from drawable resource ids using the app context.
 */
package com.mivovia.system;

import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;

import com.mivovia.ui.ActivityGlobal;

public class ThemeManager {
	/** Drawable ids for the normal, pressed and focused states; 0 leaves a state out. */
	public static StateListDrawable createSelector(int normal, int pressed, int focused) {
		Resources res = ActivityGlobal.getContext().getResources();
		StateListDrawable sd = new StateListDrawable();
		// StateListDrawable uses the first matching entry, so pressed and focused go before the
		// empty default set, which matches every state and would otherwise hide them.
		if (pressed != 0) {
			sd.addState(new int[] { android.R.attr.state_pressed }, res.getDrawable(pressed));
		}
		if (focused != 0) {
			sd.addState(new int[] { android.R.attr.state_focused }, res.getDrawable(focused));
		}
		if (normal != 0) {
			sd.addState(new int[0], res.getDrawable(normal));
		}
		return sd;
	}
}
