/*
 * Checks FaceUtil.format, which keeps the text as given and covers each recognized {n.gif} token
 * with an ImageSpan that has a drawable of non-zero width.
 */
package com.mivovia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ImageSpan;

import com.mivovia.AppTest;

import org.junit.Test;

public class FaceUtilTest extends AppTest {
	@Test
	public void faceTokensShowAsImages() {
		Spanned s = (Spanned) FaceUtil.format("你好{12.gif}!");
		assertEquals("你好{12.gif}!", s.toString());
		ImageSpan[] spans = s.getSpans(0, s.length(), ImageSpan.class);
		assertEquals(1, spans.length);
		// The span runs from 2 to 10, covering exactly the eight characters of "{12.gif}" after
		// the two leading characters.
		assertEquals(2, s.getSpanStart(spans[0]));
		assertEquals(10, s.getSpanEnd(spans[0]));
		assertTrue(spans[0].getDrawable().getBounds().width() > 0);
	}

	@Test
	public void onlyKnownTokensBecomeImages() {
		// Only two of these five tokens, which include leading-zero and non-numeric forms, become
		// images.
		Spanned s = (Spanned) FaceUtil.format("{0.gif}{104.gif}{105.gif}{007.gif}{a.gif}");
		ImageSpan[] spans = s.getSpans(0, s.length(), ImageSpan.class);
		assertEquals(2, spans.length);
		// Null input gives empty text, not an exception.
		assertEquals("", FaceUtil.format(null).toString());
	}
}
