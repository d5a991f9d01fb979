/*
 * Keeps one row per order serial id in the validity table, holding the time it was recorded and
 * how many seconds it stays valid. addTask records a serial id once. isValid checks whether the
 * current time is still inside that window and deletes the row once it has passed.
 * deleteBySerialId removes one id or a comma-separated list. All callers share one lazily created
 * instance, and addTask, isValid (for a non-empty id) and deleteBySerialId close the helper in
 * finally, so each call reopens the database through getDBRead or getDBWrite.
 */
package com.welrotro.cartoon.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.welrotro.cartoon.util.SoftApplication;

public class DBHelperValidity {

	public static final String TABLE_NAME = "validity";
	
	private static final String c_serial_id = "serial_id";
	private static final String c_pay_type = "pay_type";
	private static final String c_pay_time = "pay_time";
	private static final String c_validity = "validity";
	
	/**
	 * Volatile so that a thread reading instance outside the lock in getInstance sees a fully
	 * built object.
	 */
	private static volatile DBHelperValidity instance = null;
	private DBHelper dh = null; 
	
	private DBHelperValidity()
	{
		// On a fresh instance dh is always null here, so the helper is created once per
		// construction.
		if(dh == null){
			dh = new DBHelper(SoftApplication.getContext(), null);
		}
	}
	
	public static String CREATE_TABLE(){
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (");
		sql.append(c_serial_id+" VARCHAR,");
		sql.append(c_pay_type+" INTEGER,");
		sql.append(c_pay_time+" INTEGER,");
		sql.append(c_validity+" INTEGER)");
		return sql.toString();
	}
	
	/**
	 * 单例模式
	 * @return
	 */
	public static DBHelperValidity getInstance(){
		if(instance == null){
			synchronized (DBHelperValidity.class) {
				// Checked again inside the lock so that two threads which both saw null create
				// only one instance.
				if(instance == null){
					instance = new DBHelperValidity();
				}
			}
		}
		return instance;
	} 
	
	public SQLiteDatabase getDBRead(){
		if(dh == null){
			dh = new DBHelper(SoftApplication.getContext(), null);
		}
		return dh.getReadableDatabase();
	}
	
	public SQLiteDatabase getDBWrite(){
		if(dh == null){
			dh = new DBHelper(SoftApplication.getContext(), null);
		}
		return dh.getWritableDatabase();
	}
	
	public void addTask(String serial_id,int pay_type){
		try {
			
			String sql = "SELECT * FROM "+TABLE_NAME+" WHERE "+c_serial_id+"=?";
			Cursor cur = getDBRead().rawQuery(sql, new String[]{serial_id});
			// A serial id that already has a row is left alone, so a repeated addTask never resets
			// its pay_time or its window.
			boolean record_exists = cur.getCount()>0;
			cur.close();
			
			if(!record_exists){
				//默认有效期10分钟
				ContentValues cv = new ContentValues();
				cv.put(c_serial_id, serial_id);
				cv.put(c_pay_type, pay_type);
				// Stored in whole seconds, the same unit isValid compares against.
				cv.put(c_pay_time, System.currentTimeMillis()/1000);
				// 600 seconds; for example a row added at 1000 stays valid until 1600.
				cv.put(c_validity, 10*60);
				getDBWrite().insert(TABLE_NAME, null, cv);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dh.close();
		}
	}
	
	/**
	 * 	订单有效期验证
	 */
	public boolean isValid(String serial_id){
		
		boolean success = false;
		
		// A null or empty id returns false without opening the database.
		if(!TextUtils.isEmpty(serial_id)){
	        try {
				String sql = "SELECT "+c_pay_time+","+c_validity+" FROM "+TABLE_NAME+" WHERE "+c_serial_id+"=?";
				Cursor cur = getDBRead().rawQuery(sql, new String[]{serial_id});
				if(cur.getCount() == 0){
					cur.close();
				} else {
					cur.moveToFirst();
					int pay_time = cur.getInt(0);
					int validity = cur.getInt(1);
					cur.close();
					
					// With pay_time 1000 and validity 600, a check at 1600 is valid, while one at
					// 1601 deletes the row, so later checks find nothing and also return false.
					if(System.currentTimeMillis()/1000 > pay_time+validity){
						sql = "DELETE FROM "+TABLE_NAME+" WHERE "+c_serial_id+"=?";
						getDBWrite().execSQL(sql, new Object[]{serial_id});
					} else {
						success = true;
					}
				}
			} catch (Exception e) {
				// 查询失败视为无效
			} finally{
				dh.close();
			}
		}
		return success;
	}
	
	
	public void deleteBySerialId(String serial_ids){
		try {
			String sql;
			Object[] args;
			// "a,b" splits into two ids; a string with no comma gives one element and falls
			// through to the single-id branches below.
			String[] ids = serial_ids.split("\\,");
			if(ids.length>1){
				StringBuilder holders = new StringBuilder();
				args = new Object[ids.length];
				for(int i=0;i<ids.length;i++){
					holders.append(i==0?"?":",?");
					// Each listed id is trimmed and unquoted before being bound, so "'a', b"
					// matches a and b.
					args[i] = unquote(ids[i]);
				}
				sql = "DELETE FROM "+TABLE_NAME+" WHERE "+c_serial_id+" IN ("+holders+")";
			} else if(serial_ids.startsWith("'") && serial_ids.endsWith("'")){
				sql = "DELETE FROM "+TABLE_NAME+" WHERE "+c_serial_id+"=?";
				args = new Object[]{unquote(serial_ids)};
			} else {
			    // An unquoted single id is bound as given, without trimming.
			    sql = "DELETE FROM "+TABLE_NAME+" WHERE "+c_serial_id+"=?";
			    args = new Object[]{serial_ids};
			}
			getDBWrite().execSQL(sql, args);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally{
			dh.close();
		}
	}
	
	private static String unquote(String value){
		String v = value.trim();
		if(v.length()>=2 && v.startsWith("'") && v.endsWith("'")){
			// A wrapped value has its outer quotes dropped and doubled quotes collapsed, so "
			// 'it''s' " becomes it's; values shorter than two characters come back trimmed only.
			return v.substring(1, v.length()-1).replace("''", "'");
		}
		return v;
	}
	
}
