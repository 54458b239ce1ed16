package com.lanlatro.ufaconnect.core;

import android.content.Context;

import com.lanlatro.ufaconnect.core.basecore.BaseContextHelper;

/**
 * Context helper that adds nothing to its base class.
 */
public class ContextHelper extends BaseContextHelper {
	public ContextHelper(Context context) {
		super(context);
	}
}
