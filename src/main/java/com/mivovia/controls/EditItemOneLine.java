/*
 * Builds a one-line form row: a clickable horizontal container holding a fixed-width label, a
 * single-line content text that fills the remaining width, and an arrow, with a separator strip
 * under it. The outer view is kept non-clickable, and clicks on the container are sent to the
 * stored listener with this item as their source. setReadOnly switches the container's
 * clickability and the arrow's visibility together.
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
import com.mivovia.system.ThemeManager;

public class EditItemOneLine extends EditItem implements EditItemInte {

	private OnClickListener onClickListener;
	private LinearLayout topContainer;

	public EditItemOneLine(Context context) {
		this(context, null);
	}

	public EditItemOneLine(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);

		// 顶部容器，用于存放文本和箭头
		LinearLayout topContainer = new LinearLayout(ctx);
		// Converting "0dip" gives 0 pixels, so the top row takes the full height and the label
		// padding and the separator height are both 0.
		float _3dip = convertDimension("0dip");
		// With layout_height unset, height is WRAP_CONTENT (-2), and -2 - 0 stays -2, so the row
		// wraps its content; an explicit pixel height is kept as is.
		int topContainerHeight = (int) (height - _3dip);
		topContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, topContainerHeight));
		topContainer.setOrientation(LinearLayout.HORIZONTAL);
		topContainer.setBackgroundDrawable(ThemeManager.createSelector(0,
				R.drawable.item_focus_bg, R.drawable.item_focus_bg));
		topContainer.setFocusable(true);
		topContainer.setClickable(true);
		// The outer layout must not take touches, so presses reach topContainer and its
		// background.
		this.setFocusable(false);
		this.setClickable(false);
		topContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the item itself, not the inner container, so callers can match the view
				// they registered on.
				if (onClickListener != null)
					onClickListener.onClick(EditItemOneLine.this);
			}
		});

		EditItemTextView labelTextView = new EditItemTextView(getContext());
		LinearLayout.LayoutParams labelTextViewLP = (LinearLayout.LayoutParams) labelTextView
				.getLayoutParams();
		if (labelTextViewLP == null) {
			labelTextViewLP = new LinearLayout.LayoutParams(0, 0);
			labelTextView.setLayoutParams(labelTextViewLP);
		}
		labelTextViewLP.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		labelTextViewLP.width = (int) labelWidth;
		labelTextViewLP.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		labelTextView.setText(this.label);
		labelTextView.setTextColor(this.labelTextColor);
		labelTextView.setPadding((int) _3dip, 0, 0, 0);
		// The sizes are already in pixels, so they are applied as PX and not scaled again.
		labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
		labelTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		topContainer.addView(labelTextView);
		this.labelTextView = labelTextView;

		EditItemTextView contentTextView = new EditItemTextView(getContext());
		LinearLayout.LayoutParams contentTextViewLP = (LinearLayout.LayoutParams) contentTextView
				.getLayoutParams();
		if (contentTextViewLP == null) {
			contentTextViewLP = new LinearLayout.LayoutParams(0, 0);
			contentTextView.setLayoutParams(contentTextViewLP);
		}
		contentTextViewLP.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		contentTextViewLP.width = LinearLayout.LayoutParams.FILL_PARENT;
		contentTextViewLP.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		// Weight 1 gives the content all the width left between the fixed label and the arrow.
		contentTextViewLP.weight = 1;
		contentTextView.setText(this.content);
		contentTextView.setTextColor(this.contentTextColor);
		contentTextView
				.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.contentTextSize);
		contentTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		contentTextView.setSingleLine(true);
		topContainer.addView(contentTextView);
		this.contentTextView = contentTextView;

		ImageView arrowImageView = new ImageView(getContext());
		LinearLayout.LayoutParams arrowImageViewLP = (LinearLayout.LayoutParams) arrowImageView
				.getLayoutParams();
		if (arrowImageViewLP == null) {
			arrowImageViewLP = new LinearLayout.LayoutParams(0, 0);
			arrowImageView.setLayoutParams(arrowImageViewLP);
		}
		arrowImageViewLP.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		arrowImageViewLP.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		arrowImageViewLP.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		arrowImageViewLP.rightMargin = (int) convertDimension("5dip");// right边距
		arrowImageView.setImageResource(R.drawable.arrow_selector);
		topContainer.addView(arrowImageView);
		this.arrowImageView = arrowImageView;
		// 是否显示
		if (this.showArrow) {
			arrowImageView.setVisibility(View.VISIBLE);
		} else {
			arrowImageView.setVisibility(View.GONE);
		}

		// 分割栏，在Item的最下方
		LinearLayout bottomContainer = new LinearLayout(ctx);
		bottomContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, (int) _3dip));
		bottomContainer.setOrientation(LinearLayout.VERTICAL);
		// 自定义的分隔块
		TaonanSeparator ts = new TaonanSeparator(ctx);
		ts.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, (int) _3dip));
		ts.setColor(this.getResources().getColor(R.color.gray1));
		ts.setOrientation(true);
		ts.setWide(1, 1.0F);
		bottomContainer.addView(ts);
		// Hiding the container hides the separator and its space together.
		if (this.showSeparator) {
			bottomContainer.setVisibility(View.VISIBLE);
		} else {
			bottomContainer.setVisibility(View.GONE);
		}

		this.addView(topContainer);
		// The local variable shadows the field, so it is stored here for setReadOnly to reach.
		this.topContainer = topContainer;
		this.addView(bottomContainer);
	}

	/**
	 * Does not call the View implementation, so the outer view stays non-clickable and only
	 * topContainer's click handler uses this listener.
	 */
	public void setOnClickListener(OnClickListener l) {
		this.setFocusable(false);
		this.setClickable(false);
		this.onClickListener = l;
	}

	public void setReadOnly(boolean readOnly) {
		this.setClickable(false);
		this.setFocusable(false);
		topContainer.setClickable(!readOnly);
		topContainer.setFocusable(!readOnly);
		// Leaving read-only mode always shows the arrow, even when showArrow was false.
		this.arrowImageView.setVisibility(readOnly ? View.GONE : View.VISIBLE);
	}
}
