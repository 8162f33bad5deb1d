/*
 * Abstract main-menu screen with five stacked panels, five bottom buttons, a top bar and a back
 * history. A button click pushes the current panel index and calls showPanel, which shows one
 * panel, marks its button, runs that button's subclass hook and then onIntoPanel with the history.
 * Back, from the key or the top-bar left button, pops the history, and an empty history is left to
 * onHistoryStackEmpty. A successful result carrying a "path" extra is handed to onCropImage.
 */
package com.mivovia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.mivovia.R;

import java.util.Stack;

/**
 * 主界面的框架：顶部栏、五个面板、底部五个按钮和返回历史。
 */
public abstract class BasicMenuActivity extends TnActivity {
	private static final int[] PANELS = { R.id.menu_panel_1, R.id.menu_panel_2, R.id.menu_panel_3, R.id.menu_panel_4, R.id.menu_panel_5 };
	private static final int[] BUTTONS = { R.id.menu_button_1, R.id.menu_button_2, R.id.menu_button_3, R.id.menu_button_4, R.id.menu_button_5 };

	/**
	 * 1-based index of the visible panel; 0 means none shown yet, which onPostCreate uses to pick
	 * the starting panel.
	 */
	protected int currentIndex = 0;
	/**
	 * Earlier panel indices, most recent on top; clicking the button of the panel already shown
	 * pushes nothing.
	 */
	private Stack<Integer> history = new Stack<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);
		for (int i = 0; i < BUTTONS.length; i++) {
			// Buttons are numbered from 1 to match showPanel, so BUTTONS[0] selects panel 1.
			final int index = i + 1;
			findViewById(BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (index != currentIndex) {
						history.push(currentIndex);
						showPanel(index);
					}
				}
			});
		}
		findViewById(R.id.top_bar_left).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onTopBarReturnButtonClicked();
			}
		});
		findViewById(R.id.top_bar_right).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onTopBarSearchButtonClicked();
			}
		});
		findViewById(R.id.profile_tips_layout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				// Goes through the normal button click, so opening panel 4 from the tip still
				// pushes the history.
				findViewById(R.id.menu_button_4).performClick();
			}
		});
	}

	// 各面板的 onCreate 在子类 onCreate 中运行，之后才显示第一个面板（最近联系）
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// A subclass that sets currentIndex during its onCreate skips this default start panel.
		if (currentIndex == 0) {
			showPanel(2);
		}
	}

	/**
	 * An index outside 1..5 hides every panel and runs no button hook, yet onIntoPanel still runs.
	 */
	private void showPanel(int index) {
		for (int i = 0; i < PANELS.length; i++) {
			findViewById(PANELS[i]).setVisibility(i + 1 == index ? View.VISIBLE : View.GONE);
			findViewById(BUTTONS[i]).setSelected(i + 1 == index);
		}
		currentIndex = index;
		switch (index) {
		case 1:
			onFirstButtonClick();
			break;
		case 2:
			onSecondButtonClick();
			break;
		case 3:
			onThreeButtonClick();
			break;
		case 4:
			onFourButtonClick();
			break;
		case 5:
			onFiveButtonClick();
			break;
		}
		// Runs after currentIndex and the button hook, with the live stack, so whatever the
		// subclass changes in it affects later back steps.
		onIntoPanel(history);
	}

	private void back() {
		// With no earlier panel, what back means is left to the subclass.
		if (history.isEmpty()) {
			onHistoryStackEmpty();
		} else {
			showPanel(history.pop());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here, so the default key handling never finishes the activity;
		// only the subclass's empty-history hook can act.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void setSecondPanelView(int layoutRes) {
		// Inflates the layout as children of panel 2's container, after whatever it already holds.
		View.inflate(this, layoutRes, findViewById(R.id.menu_panel_2));
	}

	/**
	 * Clears both side texts and shows both sides; panels call this on focus before setting their
	 * own texts.
	 */
	public void initialTopBarLeftAndRightView() {
		TextView left = findViewById(R.id.top_bar_left);
		TextView right = findViewById(R.id.top_bar_right);
		left.setText("");
		right.setText("");
		left.setVisibility(View.VISIBLE);
		right.setVisibility(View.VISIBLE);
	}

	// 顺序：左按钮、标题、第三个元素、右按钮
	public void setTopBarElementsVisibility(int[] visibilities) {
		findViewById(R.id.top_bar_left).setVisibility(visibilities[0]);
		findViewById(R.id.top_bar_title).setVisibility(visibilities[1]);
		findViewById(R.id.top_bar_third).setVisibility(visibilities[2]);
		findViewById(R.id.top_bar_right).setVisibility(visibilities[3]);
	}

	public void addTopBarLeftText(int stringRes) {
		((TextView) findViewById(R.id.top_bar_left)).setText(stringRes);
	}

	public void addTopBarRightText(int stringRes) {
		((TextView) findViewById(R.id.top_bar_right)).setText(stringRes);
	}

	public void setTopBarCenterText(int stringRes) {
		TextView title = findViewById(R.id.top_bar_title);
		title.setText(stringRes);
		title.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code counts; only RESULT_OK with a non-null "path" extra reaches
		// onCropImage.
		if (resultCode == RESULT_OK && data != null && data.getStringExtra("path") != null) {
			onCropImage(data.getStringExtra("path"));
		}
	}

	protected void onTopBarReturnButtonClicked() {
		back();
	}

	protected abstract void onTopBarSearchButtonClicked();

	protected abstract void onFirstButtonClick();

	protected abstract void onSecondButtonClick();

	protected abstract void onThreeButtonClick();

	protected abstract void onFourButtonClick();

	protected abstract void onFiveButtonClick();

	protected abstract void onIntoPanel(Stack<Integer> stack);

	protected abstract void onHistoryStackEmpty();

	public abstract void onCropImage(String imageFilePath);
}
