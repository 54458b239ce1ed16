/*
 * Five string id constants under names, letting code reference these strings without literals; no
 * behavior.
 */
package com.soundcloud.android.crop;

// String resource ids
public final class u {

	public static final int crop__cancel = 2131755244;
	public static final int crop__done = 2131755245;
	public static final int crop__pick_error = 2131755246;
	public static final int crop__saving = 2131755247;
	public static final int crop__wait = 2131755248;

}
