package com.lanlatro.ufaconnect.core.basecore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanlatro.ufaconnect.core.DatabaseHelper;

public abstract class AppDatabase extends SQLiteOpenHelper {
    public static final String databaseName = "limekast.db";
    public static final int dbVersion = 1;
    protected final Context context;

    public AppDatabase(Context context) {
        super(context, databaseName, null, dbVersion);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        new DatabaseHelper(context, db, oldVersion, newVersion).runUpgradeSteps();
    }
}
