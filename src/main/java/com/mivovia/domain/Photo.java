package com.mivovia.domain;

import java.io.Serializable;

public class Photo implements Serializable {
	/** URL of the full-size image */
	private String original;

	public String getOriginal() {
		return original;
	}
}
