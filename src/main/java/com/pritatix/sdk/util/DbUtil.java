/*
 * Keeps the accounts that logged in on this device in one SQLite table, reached through a single
 * instance from defaultDB and opened through SdkDatabase. Row order by id is the login order.
 * newUserLogin deletes an account's rows and inserts a fresh one, so that account gets the highest
 * id. isUserLogin, userLogout and queryByUsername read the highest-id row, either overall or for
 * one name. Every public method is synchronized on the instance and catches its own exceptions,
 * logging them and returning false, null, an empty list or nothing. The warntime and warncount
 * reminder columns survive a re-login.
 */
package com.pritatix.sdk.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pritatix.sdk.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的登录账号（SQLite 表 pritatix_sdk_user，与旧版同结构）。
 * 行按登录先后排列，最后一行是最近登录的账号；sid 为空表示已注销。
 * userkey 列为旧版字段，当前不再写入内容。
 */
public class DbUtil {

    private static final String DB_NAME = "pritatix_sdk_user.db";
    private static final String TABLE = "pritatix_sdk_user";

    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE
            + " (id INTEGER PRIMARY KEY AUTOINCREMENT, username VARCHAR(50), userpwd VARCHAR(50), sid VARCHAR(50),"
            + " bind VARCHAR(50), userkey VARCHAR(255), warntime VARCHAR(20), warncount VARCHAR(10))";

    /**
     * Created on the first defaultDB call and never reset; the class lock in defaultDB keeps two
     * threads from creating two instances.
     */
    private static DbUtil sInstance;

    /**
     * Nothing is opened here; db(context) opens the database through SdkDatabase inside each
     * method, so every call needs a Context.
     */
    private final SdkDatabase mDatabase = new SdkDatabase(DB_NAME, CREATE_TABLE);

    private DbUtil() {
    }

    public static synchronized DbUtil defaultDB() {
        if (sInstance == null) {
            sInstance = new DbUtil();
        }
        return sInstance;
    }

    /**
     * 记录一次登录：该账号移到最后一行，保留其密码泄露提醒记录
     */
    public synchronized void newUserLogin(Context context, UserBean user) {
        if (user == null || user.getUsername() == null) {
            return;
        }
        try {
            SQLiteDatabase db = db(context);
            String warnTime = "";
            String warnCount = "0";
            // The reminder values are read from this name's newest row before the delete below
            // would drop them; with no earlier row they stay "" and "0".
            Cursor cursor = db.query(TABLE, new String[]{"warntime", "warncount"}, "username=?",
                    new String[]{user.getUsername()}, null, null, "id DESC", "1");
            try {
                if (cursor.moveToFirst()) {
                    warnTime = nonNull(cursor.getString(0));
                    warnCount = cursor.isNull(1) ? "0" : cursor.getString(1);
                }
            } finally {
                cursor.close();
            }
            // Delete and insert share one transaction, so a failure cannot leave the account
            // removed without its new row. The insert gets a new AUTOINCREMENT id, which makes it
            // the last row.
            db.beginTransaction();
            try {
                db.delete(TABLE, "username=?", new String[]{user.getUsername()});
                ContentValues values = toValues(user);
                values.put("warntime", warnTime);
                values.put("warncount", warnCount);
                db.insert(TABLE, null, values);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "保存登录账号失败", e);
        }
    }

    /**
     * 最近登录的账号是否仍在登录状态（sid 不为空）。
     * user 中用户名或 sid 不为空时还要求与之相同；成功时把账号信息填入 user。
     */
    public synchronized boolean isUserLogin(Context context, UserBean user) {
        if (user == null) {
            return false;
        }
        try {
            // Only the newest row is checked, so an older account whose sid is still set does not
            // count as logged in.
            Cursor cursor = db(context).query(TABLE, null, null, null, null, null, "id DESC", "1");
            try {
                if (!cursor.moveToFirst()) {
                    return false;
                }
                String username = getString(cursor, "username");
                String sid = getString(cursor, "sid");
                if (sid.isEmpty()) {
                    return false;
                }
                // An empty username or sid in user matches anything, while a non-empty one must
                // match exactly. E.g. user ("a", "") against newest row ("a", "x") passes and gets
                // sid "x" filled in.
                if (!isEmpty(user.getUsername()) && !user.getUsername().equals(username)) {
                    return false;
                }
                if (!isEmpty(user.getSid()) && !user.getSid().equals(sid)) {
                    return false;
                }
                fill(user, cursor);
                return true;
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "读取登录账号失败", e);
            return false;
        }
    }

    /**
     * 注销：清空最近登录账号的 sid
     */
    public synchronized void userLogout(Context context) {
        try {
            SQLiteDatabase db = db(context);
            ContentValues values = new ContentValues();
            values.put("sid", "");
            // The subquery selects the newest row, so only the most recent account is logged out;
            // on an empty table nothing changes.
            db.update(TABLE, values, "id = (SELECT MAX(id) FROM " + TABLE + ")", null);
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "注销账号失败", e);
        }
    }

    public synchronized void deleteByUsername(Context context, String username) {
        if (username == null) {
            return;
        }
        try {
            // Removes every row with that name, including its reminder record.
            db(context).delete(TABLE, "username=?", new String[]{username});
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "删除账号失败", e);
        }
    }

    /**
     * 清除该账号保存的密码
     */
    public synchronized void deletePwdByUsername(Context context, String username) {
        if (username == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("userpwd", "");
            // Only the password is blanked; the sid stays, so a logged-in account remains logged
            // in.
            db(context).update(TABLE, values, "username=?", new String[]{username});
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "清除密码失败", e);
        }
    }

    /**
     * @return 该账号的记录（含密码泄露提醒的 warnEndDate、warnCount）；没有时返回 null
     */
    public synchronized UserBean queryByUsername(Context context, String username) {
        if (username == null) {
            return null;
        }
        try {
            Cursor cursor = db(context).query(TABLE, null, "username=?", new String[]{username},
                    null, null, "id DESC", "1");
            try {
                if (!cursor.moveToFirst()) {
                    return null;
                }
                UserBean user = new UserBean();
                fill(user, cursor);
                // Unlike fill, this also reads the reminder columns; a NULL or empty warncount
                // becomes "0".
                user.setWarnEndDate(getString(cursor, "warntime"));
                String warnCount = getString(cursor, "warncount");
                user.setWarnCount(warnCount.isEmpty() ? "0" : warnCount);
                return user;
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "查询账号失败", e);
            return null;
        }
    }

    /**
     * @return 所有保存的账号，按登录先后排列（可修改的列表）
     */
    public synchronized List<UserBean> getSavedAccount(Context context) {
        List<UserBean> list = new ArrayList<>();
        try {
            // Ascending id puts the oldest login first, so the most recent account is the last
            // element.
            Cursor cursor = db(context).query(TABLE, null, null, null, null, null, "id ASC");
            try {
                while (cursor.moveToNext()) {
                    UserBean user = new UserBean();
                    fill(user, cursor);
                    list.add(user);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "读取账号列表失败", e);
        }
        return list;
    }

    /**
     * 更新账号记录（密码、sid、绑定状态与密码泄露提醒记录），不改变登录先后；没有记录时新增
     */
    public synchronized void updateUserLogin(Context context, UserBean user) {
        if (user == null || user.getUsername() == null) {
            return;
        }
        try {
            SQLiteDatabase db = db(context);
            ContentValues values = toValues(user);
            values.put("warntime", nonNull(user.getWarnEndDate()));
            values.put("warncount", isEmpty(user.getWarnCount()) ? "0" : user.getWarnCount());
            // Updates the rows for this name in place, so their ids, and with them the login
            // order, stay the same. warntime and warncount are overwritten from user, so the
            // caller has to carry them over, for example from queryByUsername.
            int rows = db.update(TABLE, values, "username=?", new String[]{user.getUsername()});
            // Zero rows means the account was never saved; the insert then gives it the highest
            // id, which makes it the newest login.
            if (rows == 0) {
                db.insert(TABLE, null, values);
            }
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "更新账号失败", e);
        }
    }

    private SQLiteDatabase db(Context context) {
        return mDatabase.open(context);
    }

    /**
     * Holds the columns shared by inserts and updates; null fields become "" so these columns are
     * not stored as NULL. username is put as given, because the callers have already rejected a
     * null name.
     */
    private static ContentValues toValues(UserBean user) {
        ContentValues values = new ContentValues();
        values.put("username", user.getUsername());
        values.put("userpwd", nonNull(user.getUserpwd()));
        values.put("sid", nonNull(user.getSid()));
        values.put("bind", nonNull(user.getBind()));
        values.put("userkey", "");
        return values;
    }

    private static void fill(UserBean user, Cursor cursor) {
        user.setUsername(getString(cursor, "username"));
        user.setUserpwd(getString(cursor, "userpwd"));
        user.setSid(getString(cursor, "sid"));
        user.setBind(getString(cursor, "bind"));
    }

    /**
     * A missing column or SQL NULL reads as "", so fill and the sid checks never see null.
     */
    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        if (index < 0 || cursor.isNull(index)) {
            return "";
        }
        return cursor.getString(index);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
