/*
 * Abstract base for a labeled form row: a vertical LinearLayout whose constructor reads
 * layout_height, sets default sizes and colors, then overrides them with the EditItem attributes
 * from XML. Subclasses must create labelTextView, contentTextView and arrowImageView, since the
 * setters and getters here reach them directly. setContent trims the input, marks the item
 * modified when it differs, checks it against an optional "re:" pattern and passes it to
 * setDefaultContent, which stores it and shows it. The item also carries key and value slots for
 * callers, plus a modified flag that makeDefault clears.
 */
package com.mivovia.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivovia.R;

import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class EditItem extends LinearLayout {

	/**
	 * Null until a subclass constructor assigns it; setLabel and getLabel need it set.
	 */
	protected EditItemTextView labelTextView; // 标题文本布局
	protected EditItemTextView contentTextView;
	protected String label = ""; // item标签
	protected CharSequence content = ""; // item内容
	protected ImageView arrowImageView; // 箭头
	protected boolean showArrow = true; // 是否显示箭头
	protected boolean showSeparator = true; // 是否显示分隔符
	/**
	 * Only values starting with "re:" are checked; any other non-null value makes setContent leave
	 * the text unchanged.
	 */
	protected String checkExp = null; // 检验是否为正确信息的正则表达式
	protected String checkAlert = null; // 检验失败时的提示
	protected static final int ARROW_ORIENTATION_RIGHT = 1; // 箭头指向右边
	protected static final int ARROW_ORIENTATION_BOTTOM = 2; // 箭头指向底部
	protected int arrowOrientation = ARROW_ORIENTATION_BOTTOM; // 箭头的方向

	// 字号、颜色和尺寸
	protected float labelTextSize;
	protected float contentTextSize;
	protected int labelTextColor;
	protected int contentTextColor;
	protected float labelWidth;
	protected float height;

	public EditItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 优先读取layout_height的值
		TypedArray heightA = context.obtainStyledAttributes(attrs, new int[] {
				android.R.attr.layout_height });
		// If layout_height is absent, height stays WRAP_CONTENT (-2); wrap_content and
		// match_parent give their own values. Subclasses size their top row from it.
		height = heightA.getLayoutDimension(0, LayoutParams.WRAP_CONTENT);
		heightA.recycle();
		// A view being built has no parent yet, so this is normally null and new params are made;
		// width and height are then forced below.
		LayoutParams layoutParams = (LayoutParams) this.getLayoutParams();
		if (layoutParams == null) {
			layoutParams = new LayoutParams(0, 0);
			this.setLayoutParams(layoutParams);
		}
		layoutParams.width = LayoutParams.FILL_PARENT;
		layoutParams.height = LayoutParams.WRAP_CONTENT;
		this.setOrientation(LinearLayout.VERTICAL);

		// 默认的颜色
		this.labelTextSize = this.convertDimension("15sp");
		this.contentTextSize = this.convertDimension("15sp");
		this.labelTextColor = this.getResourcesColor(R.color.gray2);
		this.contentTextColor = this.getResourcesColor(R.color.gray4);
		this.labelWidth = this.convertDimension("75dip");

		// 读取样式并保存
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.EditItem);
		if (a != null) {
			int n = a.getIndexCount();
			int attr;
			// getIndexCount covers only the attributes set in XML, so unset ones keep the defaults
			// above.
			for (int i = 0; i < n; i++) {
				attr = a.getIndex(i);
				switch (attr) {
				case R.styleable.EditItem_label:
					this.label = a.getString(attr);
					break;
				case R.styleable.EditItem_content:
					this.content = a.getString(attr);
					break;
				case R.styleable.EditItem_contentTextSize: // 内容字号
					// getDimensionPixelSize gives whole pixels; the current default is cast to int
					// to serve as its fallback.
					this.contentTextSize = a.getDimensionPixelSize(attr,
							(int) this.contentTextSize);
					break;
				case R.styleable.EditItem_contentTextColor: // 内容字色
					this.contentTextColor = a.getColor(attr,
							this.contentTextColor);
					break;
				case R.styleable.EditItem_showArrow:
					this.showArrow = a.getBoolean(attr, true);
					break;
				case R.styleable.EditItem_labelWidth: // 标签宽度
					this.labelWidth = a.getDimension(attr, this.labelWidth);
					break;
				case R.styleable.EditItem_labelTextSize: // 标签字号
					this.labelTextSize = a.getDimensionPixelSize(attr,
							(int) this.labelTextSize);
					break;
				case R.styleable.EditItem_labelTextColor: // 标签字色
					this.labelTextColor = a.getColor(attr, Color.BLACK);
					break;
				case R.styleable.EditItem_showSeparator:
					this.showSeparator = a.getBoolean(attr, true);
					break;
				case R.styleable.EditItem_checkExp:
					this.checkExp = a.getString(attr);
					break;
				case R.styleable.EditItem_checkAlert:
					this.checkAlert = a.getString(attr);
					break;
				}
			}
			a.recycle();
		}
	}

	public EditItem(Context context) {
		this(context, null);
	}

	/**
	 * 设置边的标签名
	 * 
	 * @param label
	 */
	public void setLabel(String label) {
		this.label = label;
		labelTextView.setText(label);
	}

	/**
	 * 设置是否只读
	 */
	public abstract void setReadOnly(boolean readOnly);

	public void setArrowVisibility(int visibility) {
		this.arrowImageView.setVisibility(visibility);

	}

	/**
	 * 设置边项的文本，同时检查输入是否正确
	 * 
	 * @param content
	 */
	public void setContent(CharSequence content) {
		// Null becomes empty, and only plain Strings are trimmed; other CharSequence types pass
		// through as they are.
		if (content == null)
			content = "";
		if (content instanceof String)
			content = content.toString().trim();
		// The modified flag is set before validation, so input that fails the check still counts
		// as a change, and it stays set until makeDefault.
		if (!this.content.equals(content))
			modifyed = true;

		if (checkExp != null) {
			if (checkExp.startsWith("re:")) {
				// matches() needs the whole content to fit the pattern; e.g. "re:\\d+" rejects
				// "12a" and shows a toast with the label and checkAlert, and a null checkAlert
				// shows as "null".
				Matcher mat = Pattern.compile(checkExp.substring(3))
						.matcher(content);
				if (mat.matches())
					setDefaultContent(content);
				else {
					Toast.makeText(getContext(), label + " " + checkAlert,
							Toast.LENGTH_LONG).show();
				}
			}
		} else
			setDefaultContent(content);
	}

	/**
	 * 设置默认的内容，不会有检查的功能，会使用新设置的内容
	 * 
	 * @param content
	 */
	public void setDefaultContent(CharSequence content) {
		if (content == null)
			content = "";
		if (content instanceof String)
			content = content.toString().trim();

		// The view is updated only when the content really differs from the stored one.
		if (!this.content.equals(content)) {
			this.content = content;
			contentTextView.setText(content);
		}
	}

	/**
	 * 获取标签
	 */
	public String getLabel() {
		// Reads the shown text, not the label field.
		return labelTextView.getText().toString();
	}

	/**
	 * 获取显示的内容
	 */
	public String getContent() {
		return contentTextView.getText().toString();
	}

	/***
	 * 由颜色代码获取颜色值
	 * 
	 * @param cId
	 */
	protected int getResourcesColor(int cId) {
		return getResources().getColor(cId);
	}

	/**
	 * 转换像素尺寸
	 * 
	 * @param st
	 */
	protected float convertDimension(String st) {
		return ControlUtil.convertDimensionPixel(st,
				getResources().getDisplayMetrics());
	}

	/**
	 * 标识就这个Item的主要字符串数据
	 */
	private String key1;

	/**
	 * 获取Key
	 */
	public String getKey() {
		return key1;
	}

	/**
	 * 设置Key
	 * 
	 * @param key
	 *            Key
	 */
	public void setKey(String key) {
		key1 = key;
	}

	/**
	 * 标识就这个Item的第二个主要字符串数据
	 */
	private String key2;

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
	 * 标识就这个Item的第三个主要字符串数据
	 */
	private String key3;

	/**
	 * 获取Value
	 */
	public Object getValue() {
		// A Vector value is returned as the sum of its elements read as Integers; e.g. [1, 2, 4]
		// gives 7 and an empty Vector gives 0, while a non-Integer element throws
		// ClassCastException.
		if (value instanceof java.util.Vector) {
			int val = 0;
			@SuppressWarnings("rawtypes")
			Vector v = (Vector) value;
			Iterator ite = v.iterator();
			while (ite.hasNext()) {
				val += (Integer) ite.next();
			}
			return val;
		} else
			return value;
	}

	/**
	 * 设置Value
	 * 
	 * @param value
	 *            值
	 */
	public void setValue(Object value) {
		if (value != this.value)
			this.value = value;
	}

	/**
	 * 标识就这个Item的主要对象数据
	 */
	private Object value;

	private Object value1;

	/**
	 * 获取Value
	 */
	public Object getValue1() {
		return value1;
	}

	/**
	 * 设置Value
	 * 
	 * @param value
	 *            值
	 */
	public void setValue1(Object value) {
		if (value != this.value1)
			this.value1 = value;
	}

	// 是否要修改了
	private boolean modifyed = false;

	/**
	 * 是否要修改了
	 */
	public boolean modified() {
		// True once setContent has received content that differed from the stored content, until
		// makeDefault is called.
		return modifyed;
	}

	/**
	 * 设置默认
	 */
	public void makeDefault() {
		modifyed = false;
	}
}
