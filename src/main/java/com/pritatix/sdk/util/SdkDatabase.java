/*
 * Wraps one SQLiteOpenHelper per database file, built lazily on the application context and reused
 * across calls. open is synchronized, so concurrent callers share one helper and its writable
 * database.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SDK 的一个 SQLite 库文件（一张表）：在应用上下文上打开，应用上下文变化（如进程内重建）时重新打开。
 */
class SdkDatabase {

    private final String mName;
    private final String mCreateTable;
    private SQLiteOpenHelper mHelper;
    private Context mAppContext;

    SdkDatabase(String name, String createTable) {
        mName = name;
        mCreateTable = createTable;
    }

    synchronized SQLiteDatabase open(Context context) {
        // Application contexts are compared, so activity contexts from the same app reuse one
        // helper. Only a different application context closes and rebuilds it.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (mHelper == null || mAppContext != appContext) {
            if (mHelper != null) {
                mHelper.close();
            }
            // Both callbacks run the same create statement, so it must be safe to run on an
            // existing table, e.g. with IF NOT EXISTS.
            mHelper = new SQLiteOpenHelper(appContext, mName, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL(mCreateTable);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    db.execSQL(mCreateTable);
                }
            };
            mAppContext = appContext;
        }
        return mHelper.getWritableDatabase();
    }
}
