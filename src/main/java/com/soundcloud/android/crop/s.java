/*
 * Gives fixed integer constants under short names so code can refer to these view ids by name; the
 * class has no methods.
 */
package com.soundcloud.android.crop;

// View id resources
public final class s {

	public static final int always = 2131362027;
	public static final int btn_cancel = 2131362124;
	public static final int btn_done = 2131362125;
	public static final int changing = 2131362158;
	public static final int crop_image = 2131362290;
	public static final int done_cancel_bar = 2131362330;
	public static final int never = 2131362784;
}
