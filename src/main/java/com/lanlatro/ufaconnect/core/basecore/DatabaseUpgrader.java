/*
 * Holds the context, open database and version range given at construction, so that subclasses can
 * override upgradeTo to change the schema one version at a time, with runUpgradeSteps driving the
 * calls.
 */
package com.lanlatro.ufaconnect.core.basecore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Upgrades the local database from oldVersion to newVersion. AppDatabase.onUpgrade hands it the
 * open database; each version step is applied in order.
 */
public abstract class DatabaseUpgrader {
    protected final Context context;
    protected final SQLiteDatabase database;
    protected final int oldVersion;
    protected final int newVersion;

    public DatabaseUpgrader(Context context, SQLiteDatabase database, int oldVersion, int newVersion) {
        this.context = context;
        this.database = database;
        this.oldVersion = oldVersion;
        this.newVersion = newVersion;
    }

    /**
     * Runs the step for every version after oldVersion up to newVersion. After an upgrade the
     * cached data is refreshed on another thread, since the database is still being opened here.
     */
    public void runUpgradeSteps() {
        // Example: oldVersion 1 and newVersion 3 call upgradeTo(2) and then upgradeTo(3); when
        // newVersion is not above oldVersion the loop runs zero times.
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            upgradeTo(version);
        }
        // Matches the loop's condition, so equal versions start no thread.
        if (newVersion > oldVersion) {
            new Thread(new CacheRefreshTask(this)).start();
        }
    }

    /**
     * The step that brings the schema to the given version. There is only one schema version so
     * far, so no version has a step yet.
     */
    protected void upgradeTo(int version) {
    }
}
