package com.soundcloud.android.crop;

// Attribute resource ids
public final class r {

	public static final int cropImageStyle = 2130968762;
	public static final int highlightColor = 2130968858;
	public static final int showCircle = 2130969053;
	public static final int showHandles = 2130969055;
	public static final int showThirds = 2130969058;

}
