/*
 * Keeps a capped, most-recent-first history of login user names in an SQLite table reached through
 * one SdkDatabase. All methods run on the single instance from defaultDB and are synchronized on
 * it, so reads and writes do not interleave. Each method catches and logs database errors, leaving
 * the history unchanged or returning an empty list.
 */
package com.pritatix.sdk.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录过的用户名历史（SQLite 表 pritatix_sdk_username），最近登录的排在前面。
 */
public class UserNameDbUtil {

    private static final String DB_NAME = "pritatix_sdk_username.db";
    private static final String TABLE = "pritatix_sdk_username";

    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE
            + " (id INTEGER PRIMARY KEY AUTOINCREMENT, username VARCHAR(50) UNIQUE, logintime INTEGER)";

    /** 最多保留的用户名个数 */
    private static final int MAX_COUNT = 20;

    private static UserNameDbUtil sInstance;

    private final SdkDatabase mDatabase = new SdkDatabase(DB_NAME, CREATE_TABLE);

    private UserNameDbUtil() {
    }

    public static synchronized UserNameDbUtil defaultDB() {
        if (sInstance == null) {
            sInstance = new UserNameDbUtil();
        }
        return sInstance;
    }

    /**
     * 记录一次登录的用户名（已存在时移到最前）
     */
    public synchronized void newUserLogin(Context context, String username) {
        // The blank check trims, but the name is stored as given, so "bob" and " bob" become
        // separate entries.
        if (username == null || username.trim().isEmpty()) {
            return;
        }
        try {
            SQLiteDatabase db = db(context);
            db.beginTransaction();
            try {
                // Deleting first avoids the UNIQUE conflict, and the reinsert takes a new, higher
                // AUTOINCREMENT id. That id orders the list; logintime is stored but not used for
                // ordering.
                db.delete(TABLE, "username=?", new String[]{username});
                ContentValues values = new ContentValues();
                values.put("username", username);
                values.put("logintime", System.currentTimeMillis());
                // After this insert, the following delete keeps the 20 highest ids, so adding a
                // 21st distinct name removes the oldest one.
                db.insert(TABLE, null, values);
                // 只保留最近的 MAX_COUNT 个
                db.execSQL("DELETE FROM " + TABLE + " WHERE id NOT IN (SELECT id FROM " + TABLE
                        + " ORDER BY id DESC LIMIT ?)", new Object[]{MAX_COUNT});
                // Reached only if all statements succeed. An exception skips it, so endTransaction
                // rolls back and the old history stays.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "保存用户名失败", e);
        }
    }

    /**
     * @return 用户名列表，最近登录的在前（可修改的列表）
     */
    public synchronized List<String> getSavedAccount(Context context) {
        List<String> list = new ArrayList<>();
        try {
            // Sorting by id descending puts the most recently recorded login first.
            Cursor cursor = db(context).query(TABLE, new String[]{"username"}, null, null, null, null, "id DESC");
            try {
                while (cursor.moveToNext()) {
                    if (!cursor.isNull(0)) {
                        list.add(cursor.getString(0));
                    }
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "读取用户名失败", e);
        }
        return list;
    }

    public synchronized void deleteByUsername(Context context, String username) {
        if (username == null) {
            return;
        }
        try {
            db(context).delete(TABLE, "username=?", new String[]{username});
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "删除用户名失败", e);
        }
    }

    private SQLiteDatabase db(Context context) {
        return mDatabase.open(context);
    }
}
