/*
 * Caches the country code of each checked ip in a local SQLite table, so a repeat lookup can skip
 * the server. One lazily created instance owns the SdkDatabase handle. Its query and save methods
 * are synchronized on that instance, so reads and writes from different threads do not interleave.
 * Any database error is logged and treated as no record.
 */
package com.pritatix.sdk.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * ip 检测的本地记录（SQLite 表 pritatix_ip_record）：查询过的 ip 与其所属国家/地区代码，
 * 同一 ip 只记一条，再次查询时不再请求服务器。
 */
public class IpRecordDbUtil {

    private static final String DB_NAME = "pritatix_ip_record.db";
    private static final String TABLE = "pritatix_ip_record";

    /**
     * ip is the primary key, so each address has at most one row; savetime holds the write time in
     * milliseconds.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE
            + " (ip VARCHAR(64) PRIMARY KEY, country VARCHAR(16), savetime INTEGER)";

    private static IpRecordDbUtil sInstance;

    private final SdkDatabase mDatabase = new SdkDatabase(DB_NAME, CREATE_TABLE);

    private IpRecordDbUtil() {
    }

    public static synchronized IpRecordDbUtil defaultDB() {
        if (sInstance == null) {
            sInstance = new IpRecordDbUtil();
        }
        return sInstance;
    }

    /**
     * @return 记录的国家/地区代码；没有记录（或没有上下文）时为 null
     */
    public synchronized String queryIp(Context context, String ip) {
        if (context == null || ip == null) {
            return null;
        }
        try {
            Cursor cursor = db(context).query(TABLE, new String[]{"country"}, "ip=?", new String[]{ip},
                    null, null, null);
            try {
                // No row, or a row whose country column is NULL, falls through to return null.
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "读取ip记录失败", e);
        }
        return null;
    }

    /**
     * 记录 ip 的国家/地区代码（已有记录时覆盖）
     */
    public synchronized void savaIp(Context context, String ip, String country) {
        // Nothing is stored if any argument is null, so the table never holds a row without a
        // country.
        if (context == null || ip == null || country == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("ip", ip);
            values.put("country", country);
            values.put("savetime", System.currentTimeMillis());
            // CONFLICT_REPLACE overwrites the existing row for the same ip, which refreshes both
            // country and savetime.
            db(context).insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "保存ip记录失败", e);
        }
    }

    private SQLiteDatabase db(Context context) {
        return mDatabase.open(context);
    }
}
