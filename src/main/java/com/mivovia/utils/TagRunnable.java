/*
 * A Runnable holding one settable object that subclasses can read through getTag.
 */
package com.mivovia.utils;

public abstract class TagRunnable<T> implements Runnable {
	private T tag;

	public void setTag(T tag) {
		this.tag = tag;
	}

	public T getTag() {
		return tag;
	}
}
