package com.dalranix.core.utils;

/**
 * A Runnable carrying two values for its run().
 */
public abstract class TagsRunnable implements Runnable {
	private Object tag;
	private Object tag1;

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag1() {
		return tag1;
	}

	public void setTag1(Object tag1) {
		this.tag1 = tag1;
	}
}
