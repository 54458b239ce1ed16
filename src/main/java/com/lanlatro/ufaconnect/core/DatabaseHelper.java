/*
 * Concrete database upgrader for moving a database from oldVersion to newVersion. runUpgradeSteps
 * only runs the inherited steps and adds none.
 */
package com.lanlatro.ufaconnect.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lanlatro.ufaconnect.core.basecore.DatabaseUpgrader;

public class DatabaseHelper extends DatabaseUpgrader {
	public DatabaseHelper(Context context, SQLiteDatabase database, int oldVersion, int newVersion) {
		super(context, database, oldVersion, newVersion);
	}
	
	@Override
	public void runUpgradeSteps() {
		super.runUpgradeSteps();
	}
}
