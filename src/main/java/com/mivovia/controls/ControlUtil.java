/*
 * Static helpers for measuring and drawing text with a Paint, and for turning dimension strings
 * such as "15sp" into pixels. drawText wraps a string into lines using per-character widths and
 * cuts off with "..." when the lines would no longer fit the rect's height. The width helpers sum
 * the same per-character widths, and convertDimension resolves strings against the display metrics
 * of the application context.
 */
package com.mivovia.controls;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.mivovia.ui.ActivityGlobal;

import java.util.ArrayList;

public class ControlUtil 
{

    /**
     * A line breaks before character i when the width so far, including i, plus two thirds of i's
     * width exceeds the rect width; e.g. width 100 with 10px characters: at i=9 the total is 100
     * and 100+6.7>100, so characters 0..8 form the line.
     */
    public static void drawText(Canvas canvas,Paint paint,String text,RectF dstRect, float fontHeight) {
    float[] widths = new float[text.length()];
    float totalWidth = 0;
    paint.getTextWidths(text, widths);
    
    ArrayList<String> lineStrings = new ArrayList<String>();
    float width = dstRect.width();
    
    for(int upIndex = 0, i = 0; i < text.length(); i ++)
    {
        totalWidth += widths[i];
        if((totalWidth + widths[i] / 1.5) > width)
        {
            // Height needed for the lines stored so far, this line and one more; e.g. fontHeight
            // 20 with one stored line gives (1+1)*20+20=60, which overflows a 50px rect and
            // triggers the cut.
            double cHeight = (lineStrings.size() + 1) * fontHeight + fontHeight;
            if(cHeight > dstRect.height())
            {
                // Characters dropped before i to make room for "...": one if i is wider than 12px,
                // three if i and the two before it on this line are each narrower than 6px,
                // otherwise two.
                int droppedChars = 2;
                if(widths[i] > 12)
                {
                    droppedChars = 1;
                }
                else if(i >= upIndex + 2 && widths[i] < 6 && widths[i - 1] < 6 && widths[i - 2] < 6)
                {
                    droppedChars = 3;
                }
                // Never cut before the line's start, however early on the line the overflow is.
                lineStrings.add(text.substring(upIndex, Math.max(upIndex, i - droppedChars)) + "...");
                // Leaving the loop here makes the "..." line the last one, so the end-of-text
                // check below never adds more.
                break;
            }
            // The line ends just before character i, which starts the next line.
            lineStrings.add(text.substring(upIndex, i));
            // The character that starts the new line counts in its width.
            totalWidth = widths[i];
            upIndex = i;
        }
        // The last character also ends a line that a break has just started.
        if(i == text.length() - 1)
        {
            lineStrings.add(text.substring(upIndex, i + 1));
        }
    }
    
    // Empty text produces no lines, so nothing is drawn.
    for(int i = 0;i < lineStrings.size(); i ++)
    {
        String s = lineStrings.get(i);
        // Line i's top is at top + i * fontHeight; its baseline lies the paint's ascent below it,
        // so the first line starts at the rect top.
        canvas.drawText(s,0,s.length(), dstRect.left, (float)i * fontHeight + dstRect.top - paint.ascent(), paint);
    }
}
	
	/**
	 * Total advance width of the text; an empty string gives 0.
	 */
	public static float getStringWidth(Paint paint, String text)
	{
		float dis = 0f;
		float[] widths = new float[text.length()];
		paint.getTextWidths(text, widths);
		for (float width : widths) {
			dis += width;
		}
		return dis;
	}
	
	/**
	 * Returns the prefix before the character whose width makes the running total reach length;
	 * e.g. 10px characters and length 25 keep two characters (20px), and a length of 0 or less
	 * gives an empty string.
	 */
	public static String getStringByWidth(Paint paint, String src, float length)
	{
		int index = src.length();
		float dis = 0f;
		float[] widths = new float[src.length()];
		paint.getTextWidths(src, widths);
		for (int i = 0; i < src.length(); i++) {
			dis += widths[i];
			if (dis >= length) {
				index = i;
				break;
			}
		}
		// If the total never reached length, the whole string is returned unchanged.
		if (index != src.length())
			src = src.substring(0, index);
		return src;
	}
	/**
	 * 将字符转换为像素
	 */
	public static float convertDimensionPixel(String st, DisplayMetrics dm)
	{
		// Lower-casing lets "15SP" match; suffixes are tried in this order, and a string matching
		// none (such as "15dp") gives 0.
		st = st.toLowerCase();
		float n = _convertDimensionPixel(st, dm, "px", TypedValue.COMPLEX_UNIT_PX);
		if(n > -1) return n;
		n = _convertDimensionPixel(st, dm, "dip", TypedValue.COMPLEX_UNIT_DIP);
		if(n > -1) return n;
		n = _convertDimensionPixel(st, dm, "sp", TypedValue.COMPLEX_UNIT_SP);
		if(n > -1) return n;
		n = _convertDimensionPixel(st, dm, "pt", TypedValue.COMPLEX_UNIT_PT);
		if(n > -1) return n;
		n = _convertDimensionPixel(st, dm, "in", TypedValue.COMPLEX_UNIT_IN);
		if(n > -1) return n;
		n = _convertDimensionPixel(st, dm, "mm", TypedValue.COMPLEX_UNIT_MM);
		return n > -1 ? n : 0;
	}
	private static float _convertDimensionPixel(String st, DisplayMetrics dm, String unitStr, int unitInt)
	{
		if(st.endsWith(unitStr))
		{
			// Everything before the suffix must parse as a float, or Float.valueOf throws
			// NumberFormatException.
			float value = Float.valueOf(st.substring(0, st.length() - unitStr.length()));
			return TypedValue.applyDimension(unitInt, value, dm);
		}
		// -1 means the suffix did not match, so a converted value of -1 or below is also treated
		// as no match.
		return -1f;
	}
	
    public static int getFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // From the top of the font's tallest glyphs (negative, above the baseline) to the descent,
        // rounded up, plus 2px; e.g. top -20.3 and descent 5.1 give 26+2=28.
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }
    
    public static int convertDimension(String dimension)
    {
    	// Uses the context held by ActivityGlobal and drops the fraction of the pixel value.
    	return (int)convertDimensionPixel(dimension, ActivityGlobal.getContext().getResources().getDisplayMetrics());
    }
	

}
