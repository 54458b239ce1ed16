package com.soundcloud.android.crop;

/**
 * Attribute id array for CropImageView, paired with the index constants below.
 */
public final class v {

	// Attribute ids of the CropImageView styleable
	public static final int[] CropImageView = { 2130968858, 2130969053,
			2130969055, 2130969058 };

	// Indexes into CropImageView
	public static final int CropImageView_highlightColor = 0;
	/**
	 * Each index is the position of its attribute id in CropImageView; reordering the array breaks
	 * these.
	 */
	public static final int CropImageView_showCircle = 1;
	public static final int CropImageView_showHandles = 2;
	public static final int CropImageView_showThirds = 3;

}
