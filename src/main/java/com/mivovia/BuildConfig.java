package com.mivovia;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
