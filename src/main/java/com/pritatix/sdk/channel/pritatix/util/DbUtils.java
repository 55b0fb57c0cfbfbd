/*
 * Keeps saved accounts in one SQLite table in a file under the activity's files directory, reached
 * through the single instance from defaultDB. Each public method calls openDb, which opens the
 * file if needed and creates the table when sqlite_master lacks it, and closes the shared
 * connection again on the normal path. Saving a user deletes any row with that name and appends a
 * new one, and login checks and logout read the last row of the full scan as the current account.
 */
package com.pritatix.sdk.channel.pritatix.util;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pritatix.sdk.channel.pritatix.bean.UserBean;
import com.pritatix.sdk.util.BaseUtil;

import java.util.ArrayList;
import java.util.List;

public class DbUtils {
	
	/**
	 * Every caller shares this one instance, so all methods open and close the same db handle.
	 */
	private static DbUtils dbUtils=null;
	
	SQLiteDatabase db;
	
	/**
	 * All columns but id hold text, including warntime and warncount; insertData gives a new user
	 * "" and "0" for these.
	 */
	String createDatabaseSql="create table pritatix_sdk_user (id integer primary key autoincrement, username varchar(50),userpwd varchar(50),sid varchar(50),bind varchar(50), userkey varchar(255), warntime varchar(20), warncount varchar(10))";
	
	String insertDatabaseSql="insert into pritatix_sdk_user (username,userpwd,sid,bind,userkey,warntime,warncount) values (?,?,?,?,?,?,?)";
	
	String queryDatabaseSql="select * from pritatix_sdk_user";
	
	String queryBySidDatabaseSql="select * from pritatix_sdk_user";
	
	String dropDatabaseSql="DROP TABLE IF EXISTS pritatix_sdk_user";
	
	/**
	 * Yields a single count, 0 or 1; openDb creates the table when it reads 0.
	 */
	String tabbleIsExist="SELECT COUNT(*) FROM sqlite_master where type='table' and name='pritatix_sdk_user'";
	
	public static synchronized DbUtils defaultDB(){
		if(dbUtils==null){
			dbUtils=new DbUtils();
		}
		return dbUtils;
	}
	
	public void deleteAll(Activity act) {
		openDb(act);
		db.delete("pritatix_sdk_user", null, null);
		
		close();
	}

	public void deleteByUsername(Activity act,String username) {
		openDb(act);
		UserBean dbUb=new UserBean();
		dbUb.setUsername(username);
		try{
			Cursor cursor=db.rawQuery(queryDatabaseSql, null);
			// The delete removes every row with this username, so the break only ends the scan.
			while (cursor.moveToNext()) {
				if (cursor.getString(cursor.getColumnIndex("username")).equals(username)) {
					db.delete("pritatix_sdk_user", "username=?", new String[]{dbUb.getUsername()});
					break;
				}
			}
			cursor.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
		close();
	}

	/**
	 * Returns "" when no row matches; queryAllAccount has already closed the connection, so no
	 * close is needed here.
	 */
	public String getPwdByUsername(Activity act, String username ) {
		openDb(act);
		String pwd="";
		List<UserBean> list = queryAllAccount(db);
		for (UserBean userBean : list) {
			if(userBean.getUsername().equals(username)){
				pwd=  userBean.getUserpwd();
				break;
			}
		}
		return pwd;
	}
	
	/**
	 * Warn fields are left unset in the returned beans.
	 */
	public List getSavedAccount(Activity act) {
		openDb(act);
		return queryAllAccount(db);
	}
	
	/**
	 * On a true result the stored name, password, sid, bind and key have been copied into base.
	 */
	public boolean isUserLogin(Activity act, UserBean base){
		openDb(act);
		boolean isExist=false;
		try{
			isExist=queryIsExistData(db,base);
		}catch(Exception e){
			e.printStackTrace();
			close();
		}
		close();
		return isExist;
	}

	public void newUserLogin(Activity act, UserBean base) {
		openDb(act);
		try{
			// insertData keeps an existing user's stored warn fields and closes the connection
			// itself.
			insertData(db,base);
		}catch(Exception e){
			// Recreating the table loses every saved account; the insert is retried once and a
			// second failure is ignored.
			openDb(act);
			try {
				db.execSQL(dropDatabaseSql);
				db.execSQL(createDatabaseSql);
				insertData(db,base);
			} catch (Exception e1) {
				
			}
		}
		close();
	}
	
	/**
	 * Returns the first row matching username with warn fields filled, or null when none matches
	 * or the read throws.
	 */
	public UserBean queryByUsername(Activity act, String username) {
		openDb(act);
		UserBean dbUb=new UserBean();
		dbUb.setUsername(username);
		try{
			Cursor cursor=db.rawQuery(queryDatabaseSql, null);
			while (cursor.moveToNext()) {
				if (cursor.getString(cursor.getColumnIndex("username")).equals(username)) {
					dbUb.setUserpwd(cursor.getString(cursor.getColumnIndex("userpwd")));
					dbUb.setSid(cursor.getString(cursor.getColumnIndex("sid")));
					dbUb.setBind(cursor.getString(cursor.getColumnIndex("bind")));
					dbUb.setKey(cursor.getString(cursor.getColumnIndex("userkey")));
					dbUb.setWarnEndDate(cursor.getString(cursor.getColumnIndex("warntime")));
					dbUb.setWarnCount(cursor.getString(cursor.getColumnIndex("warncount")));
					// The early return skips the closes below, so both are closed here.
					cursor.close();
					close();
					return dbUb;
				}
			}
			cursor.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
		close();
		return null;
	}
	
	

	/**
	 * Unlike newUserLogin, the warn time and count written come from base, not from the stored
	 * row.
	 */
	public void updateUserLogin(Activity act, UserBean base) {
		openDb(act);
		boolean flag=false;
		try{
			Cursor cursor=db.rawQuery(queryDatabaseSql, null);
			while (cursor.moveToNext()) {
				if (cursor.getString(cursor.getColumnIndex("username")).equals(base.getUsername())) {
					flag=true;
					break;
				}
			}
			if (flag) {
				// Deleting first leaves one row for this name and places the new one at the end of
				// the table.
				db.delete("pritatix_sdk_user", "username=?", new String[]{base.getUsername()});
			}
			db.execSQL(insertDatabaseSql,new String[]{base.getUsername(),base.getUserpwd(),base.getSid(),base.getBind(),base.getKey(),base.getWarnEndDate(),base.getWarnCount()});
			cursor.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
		close();
	}
	
	public void userLogout(Activity act) {
		openDb(act);
		try{
			Cursor cursor=db.rawQuery(queryDatabaseSql, null);
			//获取到最后登录的用户
			if(cursor.moveToLast()){
				// Only sid is cleared, to "", on every row with that username; password and key
				// remain.
				String username=cursor.getString(cursor.getColumnIndex("username"));				
				ContentValues cv=new ContentValues();
				cv.put("username", username);
				cv.put("sid", "");
				db.update("pritatix_sdk_user", cv, "username=?", new String[]{username});
			}
			cursor.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
		close();
	}

	/**
	 * Only the last row is checked, and a null or empty username or sid in base matches anything;
	 * for example username "" with sid "s1" matches when the last row's sid is "s1".
	 */
	private boolean queryIsExistData(SQLiteDatabase db,UserBean base) {
		boolean flag=false;
		Cursor cursor=db.rawQuery(queryDatabaseSql, null);
		if (cursor.moveToLast()) {
			if ((base.getUsername()==null || "".equals(base.getUsername()) || cursor.getString(cursor.getColumnIndex("username")).equals(base.getUsername()))
					&& (base.getSid()==null || "".equals(base.getSid()) || cursor.getString(cursor.getColumnIndex("sid")).equals(base.getSid()))) {
				base.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				base.setUserpwd(cursor.getString(cursor.getColumnIndex("userpwd")));
				base.setSid(cursor.getString(cursor.getColumnIndex("sid")));
				base.setBind(cursor.getString(cursor.getColumnIndex("bind")));
				base.setKey(cursor.getString(cursor.getColumnIndex("userkey")));
				flag=true;
			}
		}
		cursor.close();
		return flag;
	}

	private List queryAllAccount(SQLiteDatabase db) {
		List userNames=new ArrayList();
		Cursor cursor=db.rawQuery(queryDatabaseSql, null);
		while (cursor.moveToNext()) {
			UserBean base=new UserBean();
			base.setUsername(cursor.getString(cursor.getColumnIndex("username")));
			base.setUserpwd(cursor.getString(cursor.getColumnIndex("userpwd")));
			base.setSid(cursor.getString(cursor.getColumnIndex("sid")));
			base.setBind(cursor.getString(cursor.getColumnIndex("bind")));
			base.setKey(cursor.getString(cursor.getColumnIndex("userkey")));
			userNames.add(base);
		}
		cursor.close();
		// This closes the shared connection, so callers must not use db after it returns.
		close();
		return userNames;
	}

	/**
	 * An existing row is replaced but its warntime and warncount carry over; a new user starts
	 * with "" and "0".
	 */
	private void insertData(SQLiteDatabase db,UserBean base) {
		Cursor cursor=db.rawQuery(queryDatabaseSql, null);
		String wets="";
		String wetc="0";
		boolean flag=false;
		while (cursor.moveToNext()) {
			if (cursor.getString(cursor.getColumnIndex("username")).equals(base.getUsername())) {
				wets=cursor.getString(cursor.getColumnIndex("warntime"));
				wetc=cursor.getString(cursor.getColumnIndex("warncount"));
				flag=true;
				break;
			}
		}
		if (flag) {
			db.delete("pritatix_sdk_user", "username=?", new String[]{base.getUsername()});
		}
		db.execSQL(insertDatabaseSql,new String[]{base.getUsername(),base.getUserpwd(),base.getSid(),base.getBind(),base.getKey(),wets,wetc});
		cursor.close();
		close();
	}
	
	private boolean openDb(Activity act){
		boolean isOpen=true;
		try {
			if(db==null || !db.isOpen()){
				db =SQLiteDatabase.openOrCreateDatabase(act.getFilesDir().toString()+"/leitingsdk.db3", null);
			}
			Cursor cursor=db.rawQuery(tabbleIsExist, null);
			if (!cursor.moveToNext() || cursor.getInt(0)<=0) {
				db.execSQL(createDatabaseSql);
			}
			cursor.close();
		} catch (Exception e) {
			BaseUtil.logErrorMsg(ConstantUtil.TAG, "openDb  异常信息",e);
			// Every caller ignores this false result and goes on to use db.
			isOpen=false;
		}
		return isOpen;
	}
	
	private void close() {
		if (db != null && db.isOpen())
            db.close();
    }
}
