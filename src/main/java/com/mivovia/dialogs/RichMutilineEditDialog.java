/*
 * Puts a four-line, top-left aligned EditText and a face button in a dialog whose builder is made
 * up front. The setters adjust either the builder or the text field, and show attaches the confirm
 * and cancel buttons and opens the dialog. Because the buttons are attached only in show,
 * setOnSureClickListener must be called before show to have any effect. Text given to setText
 * passes through FaceUtil.format first.
 */
package com.mivovia.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mivovia.utils.FaceUtil;

/**
 * Multi-line text dialog; its face button inserts a "{n.gif}" face token at the cursor.
 */
public class RichMutilineEditDialog {
	private static final int FACE_COUNT = 8;
	private Activity activity;
	private AlertDialog.Builder builder;
	private EditText editText;
	private Button faceBtn;
	private DialogInterface.OnClickListener onSureClickListener;

	public RichMutilineEditDialog(Activity activity) {
		this.activity = activity;
		builder = new AlertDialog.Builder(activity);
		editText = new EditText(activity);
		editText.setMinLines(4);
		editText.setGravity(Gravity.TOP | Gravity.LEFT);
		faceBtn = new Button(activity);
		faceBtn.setText("表情");
		faceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFaces();
			}
		});
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(editText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.addView(faceBtn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		builder.setView(layout);
	}

	private void showFaces() {
		final CharSequence[] faces = new CharSequence[FACE_COUNT];
		for (int i = 0; i < FACE_COUNT; i++) {
			// The entries are the formatted tokens {0.gif} through {7.gif}. The chosen entry
			// itself, not the raw token, is what gets inserted.
			faces[i] = FaceUtil.format("{" + i + ".gif}");
		}
		new AlertDialog.Builder(activity).setItems(faces, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Editable text = editText.getText();
				// The selection is -1 when there is no cursor, so it is clamped to 0. start can
				// exceed end after a backward selection, hence the min and max: with start 5 and
				// end 2, characters 2 to 5 are replaced.
				int start = Math.max(editText.getSelectionStart(), 0);
				int end = Math.max(editText.getSelectionEnd(), 0);
				text.replace(Math.min(start, end), Math.max(start, end), faces[which]);
			}
		}).show();
	}

	public void setRawInputType(int type) {
		// TYPE_CLASS_TEXT is always ORed in, so callers pass only the extra flags.
		editText.setRawInputType(InputType.TYPE_CLASS_TEXT | type);
	}

	public void setIcon(int iconId) {
		builder.setIcon(iconId);
	}

	public void setText(CharSequence text) {
		editText.setText(FaceUtil.format(text));
	}

	public void hideFaceBtn() {
		faceBtn.setVisibility(View.GONE);
	}

	public void setTitle(CharSequence title) {
		builder.setTitle(title);
	}

	public void setOnSureClickListener(DialogInterface.OnClickListener listener) {
		onSureClickListener = listener;
	}

	public CharSequence getText() {
		return editText.getText();
	}

	public void show() {
		builder.setPositiveButton("确定", onSureClickListener);
		builder.setNegativeButton("取消", null);
		builder.show();
	}
}
