/*
 * Dialog that shows the feedback layout without a title bar; its dialog click callback has an
 * empty body, so any button clicks routed to it do nothing.
 */
package com.mivovia.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import com.mivovia.R;

public class FeedBackDialog extends Dialog implements android.content.DialogInterface.OnClickListener {

	public FeedBackDialog(Context context) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.feedback);
		this.setTitle(R.string.feedback_title);
	}
	
	public void onClick(DialogInterface dialog, int which) {
	}

}
