/*
 * Concrete subclass of AppContextHolder that adds nothing of its own.
 */
package com.lanlatro.ufaconnect.core;

import com.lanlatro.ufaconnect.core.basecore.AppContextHolder;

public class LimeKastService extends AppContextHolder {
	
}
