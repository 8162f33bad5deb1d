/*
 * Converts a string to toneless lower-case pinyin with pinyin4j, one syllable per Chinese
 * character and no separators.
 */
package com.mivovia.factory;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class FilePinyinDao {

	/** Lower-case pinyin without tones of the Chinese characters in s; other characters give nothing. */
	public static String toPinyin(String s) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, e.g. lü becomes lv.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder py = new StringBuilder();
		try {
			// s must not be null.
			for (char c : s.toCharArray()) {
				String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
				if (readings != null && readings.length > 0) {
					// Only the first reading of a character with several readings is used, and
					// syllables run together, e.g. "zhang" + "san" gives "zhangsan".
					py.append(readings[0]);
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// This exception concerns invalid format combinations and is rethrown unchecked.
			throw new RuntimeException(e);
		}
		return py.toString();
	}
}
