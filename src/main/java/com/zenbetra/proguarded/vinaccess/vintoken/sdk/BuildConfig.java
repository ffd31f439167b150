package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

public final class BuildConfig {
	public static final boolean debug = false;
	public static final String buildType = "release";
	public static final String packageName = "com.zenbetra.vinaccess.vintoken.sdk";
	public static final int versionCode = 37;
	public static final String versionName = "1.20";
}
