package com.mivovia.utils;

public class StringUtil {
	/** Message text for display: without the "<!---...--->" marks and without tags. */
	public static String filter(String content) {
		return content == null ? null : content.replaceAll("<!---.*?--->", "").replaceAll("<[^>]*>", "").trim();
	}

	public static boolean isCallNumber(String number) {
		return number != null && number.replaceAll("[\\s-]", "").matches("\\+?\\d{7,}");
	}
}
