/*
 * Application class that installs MultiDex after the base context is attached, so classes in
 * secondary dex files can load.
 */
package com.lanlatro.ufaconnect.core;

import android.content.Context;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

public class LKApp extends AppContext {
	
	@Override
	protected void attachBaseContext(Context context) {
		super.attachBaseContext(context);
		android.support.multidex.MultiDex.install(context);
	}
}
