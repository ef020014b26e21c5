package com.gardarel.ncp;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
