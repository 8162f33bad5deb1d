/*
 * Checks the profile edit-item controls through their shared EditItemInte interface: labels from
 * layout or attributes, content checked by a regular expression, the modified baseline, values and
 * read-only arrows. It also checks ControlUtil's text wrapping and cutting and its parsing of
 * dimension strings. The drawing test uses a Paint with every character 10 wide and a Canvas that
 * records "text@baseline".
 */
package com.mivovia.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.mivovia.AppTest;
import com.mivovia.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

public class EditItemTest extends AppTest {
	@Test
	public void profileRowsShowTheirLabels() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		View body = View.inflate(screen, R.layout.edit_view_profile_body, null);
		EditItemOneLineEx sex = body.findViewById(R.id.edit_sex_item);
		EditItemOneLine children = body.findViewById(R.id.edit_select_friend_have_children);
		EditItemTwoLine marriage = body.findViewById(R.id.edit_work_life_marriage);
		assertEquals("性别", sex.getLabel());
		assertEquals("有无子女", children.getLabel());
		assertEquals("婚后打算", marriage.getLabel());
		assertEquals(View.VISIBLE, children.arrowImageView.getVisibility());
		marriage.setContent("先工作");
		assertEquals("先工作", marriage.getContent());
	}

	@Test
	public void attributesChecksAndValues() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// checkExp "re:\d+" makes setContent refuse non-digits and toast the label followed by
		// checkAlert.
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.label, "身高").addAttribute(R.attr.content, "170")
				.addAttribute(R.attr.contentTextColor, "#ff0000ff").addAttribute(R.attr.showArrow, "false")
				.addAttribute(R.attr.checkExp, "re:\\d+").addAttribute(R.attr.checkAlert, "请输入数字").build();
		EditItemInte[] items = { new EditItemOneLine(screen, attrs), new EditItemTwoLine(screen, attrs), new EditItemOneLineEx(screen, attrs) };
		// Built with no custom attributes; the test fails only if the constructor throws.
		new EditItemOneLine(screen, Robolectric.buildAttributeSet().addAttribute(android.R.attr.layout_height, "wrap_content").build());
		for (EditItemInte item : items) {
			View v = (View) item;
			// EditItem subclasses expose their views as fields, and the other classes are reached
			// by view id.
			TextView content = item instanceof EditItem ? ((EditItem) item).contentTextView : (TextView) v.findViewById(R.id.content);
			View arrow = item instanceof EditItem ? ((EditItem) item).arrowImageView : v.findViewById(R.id.arrow);
			assertEquals("身高", item.getLabel());
			assertEquals(0xff0000ff, content.getCurrentTextColor());
			assertEquals(View.GONE, arrow.getVisibility());
			// The rejected value leaves the content at 170.
			item.setContent(" 17a ");
			assertEquals("身高 请输入数字", ShadowToast.getTextOfLatestToast());
			assertEquals("170", item.getContent());
			assertTrue(item.modified());
			item.makeDefault();
			// Surrounding spaces are trimmed, so "180 " is stored as "180".
			item.setContent("180 ");
			assertEquals("180", item.getContent());
			assertTrue(item.modified());
			// makeDefault takes the current content as the baseline, so modified() turns false.
			item.makeDefault();
			assertFalse(item.modified());
			item.setValue(new Vector<Integer>(Arrays.asList(1, 4)));
			// 1 and 4 give 5 both as a sum and as a bitwise OR, so this check does not tell the
			// two apart.
			assertEquals(5, item.getValue());
			item.setReadOnly(false);
			assertEquals(View.VISIBLE, arrow.getVisibility());
			item.setReadOnly(true);
			assertEquals(View.GONE, arrow.getVisibility());
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real font metrics
	public void controlUtilWrapsCutsAndConverts() {
		Paint tenWide = new Paint() {
			@Override
			public int getTextWidths(String text, float[] widths) {
				Arrays.fill(widths, 10f);
				return widths.length;
			}
		};
		final ArrayList<String> lines = new ArrayList<String>();
		Canvas canvas = new Canvas() {
			@Override
			public void drawText(String text, int start, int end, float x, float y, Paint paint) {
				lines.add(text + "@" + (int) y);
			}
		};
		// baselines sit the ascent below each line's top
		int up = (int) -tenWide.ascent();
		ControlUtil.drawText(canvas, tenWide, "abcdefghijklmn", new RectF(0, 5, 50, 55), 20);
		assertEquals("[abcd@" + (5 + up) + ", ef...@" + (25 + up) + "]", lines.toString());
		ControlUtil.drawText(canvas, tenWide, "xy", new RectF(0, 0, 50, 50), 20);
		assertEquals("xy@" + up, lines.get(2));
		// Five characters make 50, exactly the width, yet only four stay on the first line.
		ControlUtil.drawText(canvas, tenWide, "abcde", new RectF(0, 0, 50, 50), 20);
		assertEquals("[abcd@" + up + ", e@" + (20 + up) + "]", lines.subList(3, 5).toString());
		// A box 15 wide and 10 tall holds less than a line, and only "..." is drawn.
		ControlUtil.drawText(canvas, tenWide, "abc", new RectF(0, 0, 15, 10), 20);
		assertEquals("...@" + up, lines.get(5));
		Paint big = new Paint();
		big.setTextSize(40);
		assertTrue(ControlUtil.getFontHeight(big) > ControlUtil.getFontHeight(new Paint()));
		// At 30 it returns "ab" and not "abc", so a prefix exactly as wide as the limit is
		// dropped; at 61, all 60 fit.
		assertEquals("ab", ControlUtil.getStringByWidth(tenWide, "abcdef", 30));
		assertEquals("abcdef", ControlUtil.getStringByWidth(tenWide, "abcdef", 61));

		DisplayMetrics dm = new DisplayMetrics();
		dm.density = 1.5f;
		dm.scaledDensity = 2f;
		// The unit is case-insensitive: 10 dip times density 1.5 gives 15, and 10 sp times
		// scaledDensity 2 gives 20. px is kept as is, and a number with no unit gives 0.
		assertEquals(15f, ControlUtil.convertDimensionPixel("10DIP", dm), 0.01);
		assertEquals(20f, ControlUtil.convertDimensionPixel("10sp", dm), 0.01);
		assertEquals(7f, ControlUtil.convertDimensionPixel("7px", dm), 0.01);
		assertEquals(0f, ControlUtil.convertDimensionPixel("7", dm), 0.01);
	}
}
