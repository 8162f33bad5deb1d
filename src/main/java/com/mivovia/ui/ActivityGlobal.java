/*
 * Holds the application Context in a static field and offers dialog helpers (alert, prompt,
 * select) and connectivity checks. setContext must run before code that calls getContext, such as
 * AppFactory, AppDao and networkAvailable; until then getContext returns null. The cancel buttons
 * share the CANCEL listener, so pressing cancel and backing out both reach the same onCancel
 * handling.
 */
package com.mivovia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.mivovia.R;

public class ActivityGlobal {
	private static Context context;
	/**
	 * Only setAlertDialogShowing changes this flag; the dialog helpers here do not, so callers
	 * must keep it current.
	 */
	private static boolean alertDialogShowing;

	public interface AlertCallback {
		void do_something();

		void onCancel();
	}

	public interface PromptCallback {
		void do_something(String value);
	}

	public interface SelectCallback {
		void do_something(int position);

		void onCancel();
	}

	public static void setContext(Context c) {
		context = c;
	}

	public static Context getContext() {
		return context;
	}

	public static void alert(Activity activity, String message, boolean showCancel, AlertCallback callback) {
		// Uses the app name as title and the sure/cancel labels.
		alert(activity, activity.getString(R.string.app_name), message, showCancel, R.string.sure, R.string.cancel, callback);
	}

	public static void alert(Activity activity, String title, String message, boolean showCancel, int positive, int negative,
			final AlertCallback callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(positive, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The alert callback may be null; prompt and select call theirs without a
						// check, so it must be non-null there.
						if (callback != null)
							callback.do_something();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						if (callback != null)
							callback.onCancel();
					}
				});
		// Without a cancel button the dialog can still be cancelled with back, which still reaches
		// onCancel.
		if (showCancel)
			builder.setNegativeButton(negative, CANCEL);
		builder.show();
	}

	/** inputType 0 keeps the default text input. */
	public static void prompt(Activity activity, int title, int hint, String text, boolean multiLine, boolean showCancel,
			final PromptCallback callback, DialogInterface.OnCancelListener onCancel, int inputType) {
		final EditText edit = new EditText(activity);
		edit.setHint(hint);
		edit.setText(text);
		edit.setSingleLine(!multiLine);
		if (inputType != 0)
			edit.setInputType(inputType);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setView(edit)
				.setOnCancelListener(onCancel)
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Gets the text as typed, possibly empty.
						callback.do_something(edit.getText().toString());
					}
				});
		if (showCancel)
			builder.setNegativeButton(R.string.cancel, CANCEL);
		builder.show();
	}

	public static void select(Activity activity, int title, CharSequence[] items, final SelectCallback callback) {
		// Picking an item dismisses the dialog without the cancel listener; only back or touching
		// outside calls onCancel.
		new AlertDialog.Builder(activity).setTitle(title).setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				callback.do_something(which);
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				callback.onCancel();
			}
		}).show();
	}

	// The cancel button cancels the dialog, so its OnCancelListener runs.
	private static final DialogInterface.OnClickListener CANCEL = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	};

	public static void setAlertDialogShowing(boolean showing) {
		alertDialogShowing = showing;
	}

	public static boolean alreadyAlertDialog() {
		return alertDialogShowing;
	}

	/** The active network when it is connected, otherwise null. */
	public static NetworkInfo networkAvailable() {
		// Uses the stored context, so setContext must have run.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() ? info : null;
	}

	public static boolean isWIFI(NetworkInfo info) {
		// info must be non-null, e.g. a result of networkAvailable that was checked first.
		return info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isActive(Activity activity) {
		// A null activity counts as inactive.
		return activity != null && !activity.isFinishing();
	}
}
