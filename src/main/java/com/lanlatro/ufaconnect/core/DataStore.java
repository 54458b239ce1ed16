package com.lanlatro.ufaconnect.core;

import android.content.Context;

import com.lanlatro.ufaconnect.core.basecore.ViewUtils;

/**
 * Concrete type for ViewUtils.
 */
public class DataStore extends ViewUtils {
	
	public DataStore(Context context) {
		super(context);
	}

	/** Reads the stored settings again, e.g. what verification has changed since. */
	public void refresh() {
		loadSettingsFromDb();
	}
	
}
