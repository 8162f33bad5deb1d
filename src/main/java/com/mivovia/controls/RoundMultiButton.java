/*
 * Builds a horizontal row of four equal-width text tabs in code, highlights the selected one, and
 * reports taps to an optional listener with the tab number, 1 to 4 from the left.
 */
package com.mivovia.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Four tabs in a row, numbered 1..4 from the left; the selected one is highlighted.
 */
public class RoundMultiButton extends LinearLayout {
	private static final String[] LABELS = { "基本资料", "择友条件", "工作生活", "兴趣爱好" };
	private TextView[] buttons = new TextView[LABELS.length];
	private ButtonClickListener buttonClickListener;

	public RoundMultiButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// Vertical padding is 8dip converted to pixels for this display.
		int pad = (int) ControlUtil.convertDimensionPixel("8dip", getResources().getDisplayMetrics());
		for (int i = 0; i < LABELS.length; i++) {
			// Captured per tab so each click handler reports its own 1-based number.
			final int which = i + 1;
			TextView tv = new TextView(context);
			tv.setText(LABELS[i]);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, pad, 0, pad);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					select(which);
					if (buttonClickListener != null)
						buttonClickListener.onClick(which);
				}
			});
			// Width 0 with weight 1 splits the row evenly among the four tabs.
			addView(tv, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			buttons[i] = tv;
		}
		// Starts with the first tab highlighted; this does not call the listener, which is not set
		// yet.
		select(1);
	}

	/**
	 * Only recolors the tabs; a number outside 1 to 4 leaves every tab unselected.
	 */
	private void select(int which) {
		for (int i = 0; i < buttons.length; i++) {
			boolean on = i + 1 == which;
			buttons[i].setBackgroundColor(on ? 0xFF3A7BD5 : 0xFFE6E6E6);
			buttons[i].setTextColor(on ? Color.WHITE : 0xFF333333);
		}
	}

	public void setButtonClickListener(ButtonClickListener buttonClickListener) {
		this.buttonClickListener = buttonClickListener;
	}

	public interface ButtonClickListener {
		void onClick(int which);
	}
}
