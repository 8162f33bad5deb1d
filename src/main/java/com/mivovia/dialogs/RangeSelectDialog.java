/*
 * The constructor builds a dialog with two spinners separated by a dash, and confirming passes the
 * option at each spinner's current position to the listener. The listener is read only when the
 * positive button is clicked, so it can be set any time before that.
 */
package com.mivovia.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivovia.utils.Option;

/**
 * Picks a range: one option from each of two lists.
 */
public class RangeSelectDialog {
	private AlertDialog.Builder builder;
	private OnSelectedListener onSelectedListener;

	public RangeSelectDialog(Activity activity, final Option[] items1, final Option[] items2) {
		final Spinner spinner1 = spinner(activity, items1);
		final Spinner spinner2 = spinner(activity, items2);
		LinearLayout layout = new LinearLayout(activity);
		// Width 0 with weight 1 on both spinners splits the row's spare width equally, leaving the
		// dash at its natural size.
		layout.addView(spinner1, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		TextView to = new TextView(activity);
		to.setText(" - ");
		layout.addView(to);
		layout.addView(spinner2, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		builder = new AlertDialog.Builder(activity).setView(layout).setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Positions index the arrays the spinners were built from, so items1 and
						// items2 must each hold at least one option.
						onSelectedListener.onSelected(items1[spinner1.getSelectedItemPosition()],
								items2[spinner2.getSelectedItemPosition()]);
					}
				});
	}

	private static Spinner spinner(Context context, Option[] items) {
		Spinner spinner = new Spinner(context);
		// ArrayAdapter shows each Option by its toString, using the stock spinner layouts.
		ArrayAdapter<Option> adapter = new ArrayAdapter<Option>(context, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		return spinner;
	}

	public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
		this.onSelectedListener = onSelectedListener;
	}

	public void show() {
		builder.show();
	}

	public interface OnSelectedListener {
		void onSelected(Option first, Option second);
	}
}
