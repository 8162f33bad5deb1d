package com.mivovia.utils;

/** One choice of a select list: the value stored on the server and its text. */
public class Option implements CharSequence {
	public int id;
	public String text;

	public Option(int id, String text) {
		this.id = id;
		this.text = text;
	}

	public int length() {
		return text.length();
	}

	public char charAt(int index) {
		return text.charAt(index);
	}

	public CharSequence subSequence(int start, int end) {
		return text.subSequence(start, end);
	}

	public String toString() {
		return text;
	}
}
