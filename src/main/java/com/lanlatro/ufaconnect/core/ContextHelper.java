package com.lanlatro.ufaconnect.core;

import android.content.Context;

import com.lanlatro.ufaconnect.core.basecore.BaseContextHelper;

/**
 * Context helper: the base class's routing, and launch, which records a screen as reached and opens the next.
 */
public class ContextHelper extends BaseContextHelper {
	public ContextHelper(Context context) {
		super(context);
	}

	/** Records the given screen code as reached and opens the next screen of the steps. */
	public void launch(String code) {
		storeScreenCode(code);
		routeToNextScreen();
	}
}
