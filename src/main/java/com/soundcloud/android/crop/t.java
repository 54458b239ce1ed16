/*
 * Two layout id constants, one per named layout, with no behavior.
 */
package com.soundcloud.android.crop;

// Layout resource ids
public final class t {

	public static final int crop__activity_crop = 2131558534;
	public static final int crop__layout_done_cancel = 2131558535;

}
