package com.lanlatro.ufaconnect.core;

import android.content.Context;

import com.lanlatro.ufaconnect.core.basecore.ViewUtils;

/**
 * Concrete type for ViewUtils; it adds no members.
 */
public class DataStore extends ViewUtils {
	
	public DataStore(Context context) {
		super(context);
	}
	
}
