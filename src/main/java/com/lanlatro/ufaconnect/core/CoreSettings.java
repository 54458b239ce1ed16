/*
 * Concrete subclass of AppSettings that adds nothing of its own.
 */
package com.lanlatro.ufaconnect.core;

import com.lanlatro.ufaconnect.core.basecore.AppSettings;

public class CoreSettings extends AppSettings {
	
}
