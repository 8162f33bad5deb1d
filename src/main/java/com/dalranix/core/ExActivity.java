/*
 * Activity base that adds a one-call short toast for showing a message to the user.
 */
package com.dalranix.core;

import android.app.Activity;
import android.widget.Toast;

public class ExActivity extends Activity {

	public void alert(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
