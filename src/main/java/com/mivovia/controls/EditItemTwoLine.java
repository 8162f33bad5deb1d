/*
 * Builds an edit item in code as three stacked rows: a label strip of fixed height, a clickable
 * middle row holding the single-line content and an arrow image, and a thin separator strip. Style
 * values and the label, content and arrow view slots come from the EditItem superclass, and the
 * constructor fills those slots with the views it creates. Clicks are taken only by the middle row
 * and are forwarded to the listener stored by setOnClickListener, with this item as the source
 * view. setReadOnly switches that row's clickability and the arrow's visibility.
 */
package com.mivovia.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivovia.R;

public class EditItemTwoLine extends EditItem implements EditItemInte {
	/**
	 * 上方标题高度
	 */
	private float labelHeight = convertDimension("20dip");

	/**
	 * Kept as a field because setReadOnly changes its click and focus state after construction.
	 */
	private LinearLayout centerContainer;

	/**
	 * Receives clicks forwarded from the middle row; the item's own View listener is left unset.
	 */
	private OnClickListener onClickListener;

	public EditItemTwoLine(Context context) {
		this(context, null);
	}

	public EditItemTwoLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Field initializers such as labelHeight run after super returns, so convertDimension can
		// reach resources both there and here.
		float _3dip = convertDimension("3dip");
		// 顶端标题Container
		LinearLayout topContainer = new LinearLayout(context);
		// The label row is fixed at labelHeight pixels, truncated by the int cast.
		topContainer.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, (int) labelHeight));
		topContainer.setOrientation(LinearLayout.HORIZONTAL);

		// 顶端标题
		EditItemTextView labelTextView = new EditItemTextView(getContext());
		LinearLayout.LayoutParams labelTextViewLP = (LinearLayout.LayoutParams) labelTextView.getLayoutParams();
		if (labelTextViewLP == null) {
			labelTextViewLP = new LinearLayout.LayoutParams(0, 0);
			labelTextView.setLayoutParams(labelTextViewLP);
		}
		labelTextViewLP.height = LayoutParams.WRAP_CONTENT;
		labelTextViewLP.width = LayoutParams.FILL_PARENT;
		labelTextViewLP.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		labelTextView.setText(label);
		labelTextView.setTextColor(labelTextColor);
		labelTextView.setPadding((int) _3dip, 0, 0, 0);
		labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
		labelTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		labelTextView.setBackgroundColor(getResourcesColor(R.color.gray0));
		topContainer.addView(labelTextView);
		// Handed to the superclass field so code working through that field reaches this view.
		super.labelTextView = labelTextView;

		// 底端内容Container
		centerContainer = new LinearLayout(context);
		// The middle row gets what is left of height after both strips: height 60, labelHeight 20
		// and _3dip 3 give 37, and the cast drops any fraction.
		centerContainer.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, (int) (height - labelHeight - _3dip)));
		centerContainer.setOrientation(LinearLayout.HORIZONTAL);
		centerContainer.setBackgroundResource(R.drawable.edit_view_selector);
		// The outer item is made non-clickable so presses land on the middle row, whose selector
		// background reflects the pressed state.
		this.setFocusable(false);
		this.setClickable(false);
		centerContainer.setFocusable(true);
		centerContainer.setClickable(true);
		centerContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickListener != null) {
					// EditItemTwoLine.this is passed so the listener sees the whole item rather
					// than the inner row.
					onClickListener.onClick(EditItemTwoLine.this);
				}
			}
		});

		// 底端内容
		EditItemTextView contentTextView = new EditItemTextView(getContext());
		LinearLayout.LayoutParams contentTextViewLP = (LinearLayout.LayoutParams) contentTextView.getLayoutParams();
		if (contentTextViewLP == null) {
			contentTextViewLP = new LinearLayout.LayoutParams(0, 0);
			contentTextView.setLayoutParams(contentTextViewLP);
		}
		contentTextViewLP.height = LayoutParams.WRAP_CONTENT;
		contentTextViewLP.width = LayoutParams.FILL_PARENT;
		contentTextViewLP.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		// Weight 1 lets the content take the row width left after the arrow's own width and
		// margin.
		contentTextViewLP.weight = 1.0f;
		contentTextViewLP.leftMargin = (int) convertDimension("5dip");
		contentTextView.setText(content);
		contentTextView.setTextColor(contentTextColor);
		contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);
		contentTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		contentTextView.setSingleLine(true);
		centerContainer.addView(contentTextView);
		super.contentTextView = contentTextView;

		// 右侧箭头(并列方式)
		ImageView arrowImageView = new ImageView(getContext());
		LinearLayout.LayoutParams arrowImageViewLP = (LinearLayout.LayoutParams) arrowImageView.getLayoutParams();
		if (arrowImageViewLP == null) {
			arrowImageViewLP = new LinearLayout.LayoutParams(0, 0);
			arrowImageView.setLayoutParams(arrowImageViewLP);
		}
		arrowImageViewLP.width = LayoutParams.WRAP_CONTENT;
		arrowImageViewLP.height = LayoutParams.WRAP_CONTENT;
		arrowImageViewLP.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		arrowImageViewLP.rightMargin = (int) convertDimension("5dip");
		// arrowOrientation picks between the downward arrow drawable and the default one.
		if (arrowOrientation == ARROW_ORIENTATION_BOTTOM) {
			arrowImageView.setImageResource(R.drawable.arrow_bottom_selector);
		} else {
			arrowImageView.setImageResource(R.drawable.arrow_selector);
		}
		centerContainer.addView(arrowImageView);
		super.arrowImageView = arrowImageView;
		if (showArrow) {
			arrowImageView.setVisibility(View.VISIBLE);
		} else {
			arrowImageView.setVisibility(View.GONE);
		}

		// 底端留灰边
		LinearLayout bottomContainer = new LinearLayout(context);
		// The strip and the separator inside it are both _3dip tall.
		bottomContainer.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, (int) _3dip));
		bottomContainer.setOrientation(LinearLayout.VERTICAL);
		TaonanSeparator ts = new TaonanSeparator(context);
		ts.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, (int) _3dip));
		ts.setColor(getResources().getColor(R.color.gray1));
		ts.setOrientation(true);
		ts.setWide(1, 1.0f);
		bottomContainer.addView(ts);
		// GONE removes the strip from layout, so the item becomes _3dip shorter without a
		// separator.
		if (showSeparator) {
			bottomContainer.setVisibility(View.VISIBLE);
		} else {
			bottomContainer.setVisibility(View.GONE);
		}

		// Added in this order, which fixes the rows' order among the children.
		addView(topContainer);
		addView(centerContainer);
		addView(bottomContainer);
	}

	/**
	 * Overrides the View setter: the listener is only stored, not registered on this view, so it
	 * fires solely through the middle row's handler.
	 */
	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	/**
	 * The outer item stays non-clickable in both modes. Leaving read-only shows the arrow even
	 * when showArrow was false.
	 */
	@Override
	public void setReadOnly(boolean readOnly) {
		this.setClickable(false);
		this.setFocusable(false);
		centerContainer.setClickable(!readOnly);
		centerContainer.setFocusable(!readOnly);
		if (readOnly) {
			arrowImageView.setVisibility(GONE);
		} else {
			arrowImageView.setVisibility(VISIBLE);
		}
	}
}
