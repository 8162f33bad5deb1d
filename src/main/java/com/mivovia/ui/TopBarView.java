/*
 * Wires the top_bar layout of an activity. addTopBarLogic sets the visibility of the left button,
 * title, third element and right button from one array and routes the two button clicks to a
 * listener, while the setters put text into those views. addBackTopBar is the common case built
 * from both: a back button that finishes the activity, plus a title. Every view is looked up with
 * findViewById, so the layout must already be set on the activity.
 */
package com.mivovia.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.mivovia.R;

/** The top bar of layout top_bar: left button, title, third element, right button. */
public class TopBarView {
	public interface TopBarButtonListener {
		void onTopBarLeftButtonClicked();

		void onTopBarRightButtonClicked();
	}

	/**
	 * Index i of the visibilities array given to addTopBarLogic applies to IDS[i], so that array
	 * needs at least four entries in this order.
	 */
	private static final int[] IDS = { R.id.top_bar_left, R.id.top_bar_title, R.id.top_bar_third, R.id.top_bar_right };

	public static void addTopBarLogic(Activity activity, final TopBarButtonListener listener, int[] visibilities) {
		for (int i = 0; i < IDS.length; i++) {
			activity.findViewById(IDS[i]).setVisibility(visibilities[i]);
		}
		activity.findViewById(R.id.top_bar_left).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onTopBarLeftButtonClicked();
			}
		});
		activity.findViewById(R.id.top_bar_right).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onTopBarRightButtonClicked();
			}
		});
	}

	/** A top bar with a back button that closes the screen, and a title. */
	public static void addBackTopBar(final Activity activity, String title) {
		// Shows the left button and title and hides the third element and right button; the right
		// callback is empty because that button is gone.
		addTopBarLogic(activity, new TopBarButtonListener() {
			public void onTopBarLeftButtonClicked() {
				activity.finish();
			}

			public void onTopBarRightButtonClicked() {
			}
		}, new int[] { View.VISIBLE, View.VISIBLE, View.GONE, View.GONE });
		setLeftText(activity, activity.getString(R.string.back));
		setCenterText(activity, title);
	}

	public static void setCenterText(Activity activity, String text) {
		setText(activity, R.id.top_bar_title, text).setVisibility(View.VISIBLE);
	}

	public static void setCenterText(Activity activity, String text, String subTitle) {
		setCenterText(activity, text);
		// top_bar_subtitle is not in IDS, so addTopBarLogic never touches it and only this call
		// makes it visible.
		setText(activity, R.id.top_bar_subtitle, subTitle).setVisibility(View.VISIBLE);
	}

	public static void setLeftText(Activity activity, String text) {
		setText(activity, R.id.top_bar_left, text);
	}

	public static void setRightText(Activity activity, String text) {
		setText(activity, R.id.top_bar_right, text);
	}

	private static TextView setText(Activity activity, int id, String text) {
		TextView view = activity.findViewById(id);
		view.setText(text);
		return view;
	}
}
