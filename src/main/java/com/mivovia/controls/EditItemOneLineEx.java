/*
 * Shows one editable row made of a label, a single-line content text and an arrow, inflated from
 * the tn_edit_item layout and styled from EditItem XML attributes. The constructor inflates the
 * layout, calls parse to read attributes into the fields, then applies those fields to the child
 * views. setContent and setContentView trim the text and mark the item modified when it differs.
 * When checkExp holds a "re:" pattern they apply only text that matches it, otherwise they show
 * checkAlert in a toast. modified and makeDefault read and clear that flag, while the key and
 * value fields carry extra data for callers without touching the views.
 */
package com.mivovia.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivovia.R;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditItemOneLineEx extends LinearLayout implements EditItemInte {
	/**
	 * content holds the last text applied by setDefaultContent; setContent compares against it,
	 * while getContent reads the TextView instead.
	 */
	private CharSequence label = "", content = "";
	/**
	 * Raised by setContent or setContentView when the incoming text differs; only makeDefault
	 * clears it, and setDefaultContent never touches it.
	 */
	private boolean modifyed = false;
	private View container;
	private TextView labelView;
	private EditItemTextView contentView;
	private TextView arrowView;
	private String key1, key2, key3;
	private Object value, value1;
	private OnClickListener onClickListener;
	/**
	 * Sizes are in pixels; zero means no XML value was given, and the constructor then keeps the
	 * inflated layout's own setting.
	 */
	protected float contentTextSize;
	protected float labelTextSize;
	protected float labelWidth;
	protected int contentTextColor = Color.BLACK;
	protected int labelTextColor = Color.GRAY;
	/**
	 * Only values starting with "re:" are acted on; everything after those three characters is a
	 * regular expression that the whole content must match.
	 */
	protected String checkExp = null;
	protected String checkAlert = null;

	protected boolean showArrow = true;

	public EditItemOneLineEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated without a parent and then added explicitly, so it becomes this layout's child;
		// the lookups below rely on the ids label, content and arrow existing in that layout.
		container = View.inflate(context, R.layout.tn_edit_item, null);
		this.addView(container);
		labelView = container.findViewById(R.id.label);
		contentView = container.findViewById(R.id.content);
		arrowView = container.findViewById(R.id.arrow);
		arrowView.setClickable(true);
		arrowView.setFocusable(true);
		container.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		// Must run before the styling below, since it fills the fields those steps read.
		parse(context, attrs);

		// Content TextView
		if (contentTextSize > 0) {
			// A positive size comes from getDimensionPixelSize, so COMPLEX_UNIT_PX applies it
			// without further scaling.
			contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);
		}
		contentView.setTextColor(contentTextColor);
		contentView.setText(content);
		contentView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		contentView.setSingleLine(true);

		// Label TextView
		LinearLayout.LayoutParams labelTextViewLP = (LinearLayout.LayoutParams) labelView.getLayoutParams();
		// If the child carries no params, a zero-sized placeholder is created so the assignments
		// below have an object to write into.
		if (labelTextViewLP == null) {
			labelTextViewLP = new LinearLayout.LayoutParams(0, 0);
			labelView.setLayoutParams(labelTextViewLP);
		}
		labelTextViewLP.height = LayoutParams.WRAP_CONTENT;
		if (labelWidth > 0) {
			labelTextViewLP.width = (int) labelWidth;
		}
		labelTextViewLP.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		labelView.setTextColor(labelTextColor);
		if (labelTextSize > 0) {
			labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
		}
		labelView.setText(label);
		labelView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		labelView.setSingleLine(true);

		// Arrow
		if (showArrow) {
			// showArrow starts true and is only turned off by the showArrow attribute.
			arrowView.setVisibility(View.VISIBLE);
		} else {
			arrowView.setVisibility(View.GONE);
		}

	}

	public EditItemOneLineEx(Context context) {
		this(context, null);
	}

	/**
	 * With null attrs, as from the one-argument constructor, every style field keeps its
	 * initializer.
	 */
	private void parse(Context context, AttributeSet attrs) {
		if (attrs == null) {
			return;
		}
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EditItem);
		if (typedArray == null) {
			return;
		}
		// getIndexCount and getIndex cover only attributes present in the XML, so fields for
		// absent attributes keep their current values.
		final int n = typedArray.getIndexCount();
		for (int i = 0; i < n; i++) {
			int attr = typedArray.getIndex(i);
			switch (attr) {
			case R.styleable.EditItem_label:
				label = typedArray.getString(attr);
				break;
			case R.styleable.EditItem_content:
				content = typedArray.getString(attr);
				break;
			case R.styleable.EditItem_contentTextSize:
				// The current value is the fallback, so an unresolvable value leaves it unchanged;
				// the result is whole pixels.
				contentTextSize = typedArray.getDimensionPixelSize(attr, (int) contentTextSize);
				break;
			case R.styleable.EditItem_contentTextColor:
				contentTextColor = typedArray.getColor(attr, contentTextColor);
				break;
			case R.styleable.EditItem_showArrow:
				showArrow = typedArray.getBoolean(attr, true);
				break;
			case R.styleable.EditItem_labelWidth:
				// Unlike the text sizes, labelWidth keeps fractional pixels until the constructor
				// truncates it with an int cast.
				labelWidth = typedArray.getDimension(attr, labelWidth);
				break;
			case R.styleable.EditItem_labelTextSize:
				labelTextSize = typedArray.getDimensionPixelSize(attr, (int) labelTextSize);
				break;
			case R.styleable.EditItem_labelTextColor:
				labelTextColor = typedArray.getColor(attr, Color.BLACK);
				break;
			case R.styleable.EditItem_checkExp:
				checkExp = typedArray.getString(attr);
				break;
			case R.styleable.EditItem_checkAlert:
				checkAlert = typedArray.getString(attr);
				break;
			}
		}
	}

	public void setLabel(String label) {
		this.label = label;
		labelView.setText(label);
	}

	public void setArrowVisibility(int visible) {
		arrowView.setVisibility(visible);
	}

	/**
	 * Works like setContent except that it compares against the text currently shown rather than
	 * the stored content field.
	 */
	public void setContentView(CharSequence content) {
		if (content == null) {
			content = "";
		}
		// Only String input is trimmed, so "  a " becomes "a"; other CharSequence types such as
		// styled text pass through unchanged.
		if (content instanceof String) {
			content = content.toString().trim();
		}
		// The flag is raised before validation, so text rejected by checkExp still marks the item
		// modified.
		if (!this.contentView.getText().toString().equals(content.toString())) {
			modifyed = true;
		}
		if (checkExp != null) {
			if (checkExp.startsWith("re:")) {
				// matches() requires the whole text to fit: with checkExp "re:\\d{3}", "123" is
				// applied while "1234" is rejected.
				Pattern pat = Pattern.compile(checkExp.substring(3));
				Matcher mat = pat.matcher(content);
				if (mat.matches()) {
					setDefaultContent(content);
				} else {
					// On rejection the content field and shown text stay as they were; the toast
					// reads the label, a space, then checkAlert.
					Toast.makeText(getContext(), label + " " + checkAlert, Toast.LENGTH_LONG).show();
				}
			}

		} else {
			setDefaultContent(content);
		}

	}

	public void setContent(CharSequence content) {
		if (content == null) {
			content = "";
		}
		if (content instanceof String) {
			content = content.toString().trim();
		}
		// When content is held as a String, a non-String argument never equals it, so it counts as
		// a change.
		if (!this.content.equals(content)) {
			modifyed = true;
		}
		if (checkExp != null) {
			if (checkExp.startsWith("re:")) {
				Pattern pat = Pattern.compile(checkExp.substring(3));
				Matcher mat = pat.matcher(content);
				if (mat.matches()) {
					setDefaultContent(content);
				} else {
					Toast.makeText(getContext(), label + " " + checkAlert, Toast.LENGTH_LONG).show();
				}
			}

		} else {
			setDefaultContent(content);
		}

	}

	/**
	 * Applies text without validation and without touching the modified flag; the view is updated
	 * only when the text differs from the stored content.
	 */
	public void setDefaultContent(CharSequence content) {
		if (content == null) {
			content = "";
		}
		if (content instanceof String) {
			content = content.toString().trim();
		}
		if (!this.content.equals(content)) {
			this.content = content;
			contentView.setText(content);
		}
	}

	public String getLabel() {
		return labelView.getText().toString();
	}

	public String getContent() {
		return contentView.getText().toString();
	}

	protected int getResourcesColor(int cId) {
		return getResources().getColor(cId);
	}

	protected float convertDimension(String str) {
		return ControlUtil.convertDimensionPixel(str, getResources().getDisplayMetrics());
	}

	public String getKey() {
		return key1;
	}

	public void setKey(String key) {
		key1 = key;
	}

	public String getKey2() {
		return key2;
	}

	public void setKey2(String key2) {
		this.key2 = key2;
	}

	public String getKey3() {
		return key3;
	}

	public void setKey3(String key3) {
		this.key3 = key3;
	}

	/**
	 * A Vector value is summed as Integers, so [1, 2, 4] returns 7 and an empty Vector returns 0;
	 * any other value is returned as is.
	 */
	public Object getValue() {
		if (value instanceof Vector<?>) {
			int rst = 0;
			for (Object obj : (Vector<?>) value) {
				rst += (Integer) obj;
			}
			return rst;
		} else {
			return value;
		}
	}

	public void setValue(Object value) {
		if (value != this.value) {
			this.value = value;
		}
	}

	public Object getValue1() {
		return value1;
	}

	public void setValue1(Object value1) {
		if (value1 != this.value1) {
			this.value1 = value1;
		}
	}

	public boolean modified() {
		return modifyed;
	}

	/**
	 * After this, only changes made by later setContent or setContentView calls report as
	 * modified.
	 */
	public void makeDefault() {
		modifyed = false;
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		this.setClickable(!readOnly);
		this.setFocusable(!readOnly);
		arrowView.setFocusable(!readOnly);
		container.setClickable(!readOnly);
		container.setFocusable(!readOnly);
		arrowView.setVisibility(readOnly ? View.GONE : View.VISIBLE);
	}
}
