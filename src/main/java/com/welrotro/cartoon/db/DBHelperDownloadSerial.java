/*
 * Keeps one row for each comic serial queued for download in download_serial, with its type,
 * status, creation time and the number of finished sets in current_set. addTask creates or
 * reactivates a serial. selectList reports each serial with title, cover, set count and total size
 * taken from other tables, and marks serials whose sets are all finished.
 * updateSerialCurrentSetToSql supplies the counter update that DBHelperDownloadSelection runs when
 * a set completes. Every public method except that SQL builder closes the helper in finally.
 */
package com.welrotro.cartoon.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.welrotro.cartoon.bean.BeanDownloadSerial;
import com.welrotro.cartoon.util.SoftApplication;

import java.util.ArrayList;

public class DBHelperDownloadSerial {
	
	private static volatile DBHelperDownloadSerial instance = null;
	private DBHelper dh=null;
	
	public static final String TABLE_NAME = "download_serial";
	
	private static final String c_serial_id = "serial_id";
	private static final String c_type = "type";
	private static final String c_current_set = "current_set";
	private static final String c_status = "status";
	private static final String c_createtime = "createtime";
	private static final String c_remark = "remark";
	
	
	
	/**
	 * 建表语句
	 * @return
	 */
	public static String CREATE_TABLE() {
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (");
		sql.append(c_serial_id).append(" VARCHAR,");
		sql.append(c_type).append(" INTEGER,");
		sql.append(c_status).append(" INTEGER,");
		sql.append(c_current_set).append(" INTEGER,");
		sql.append(c_createtime).append(" INTEGER,");
		sql.append(c_remark).append(" VARCHAR)");
		return sql.toString();
	}

	/**
	 * 单例
	 * @return
	 */
	public static DBHelperDownloadSerial getInstance(){
		if(instance==null){
			synchronized(DBHelperDownloadSerial.class){
				if (instance == null) {
					instance=new DBHelperDownloadSerial();
				}
			}
		}
		return instance;
	}
	
	
	public DBHelperDownloadSerial(){
		if(dh==null){
			dh=new DBHelper(SoftApplication.getContext(),null);
		}
	}
	
	public SQLiteDatabase getDBRead() {
		if (dh == null) {
			dh = new DBHelper(SoftApplication.getContext(), null);
		}
		return dh.getReadableDatabase();
	}
	
	public SQLiteDatabase getDBWrite() {
		if (dh == null) {
			dh = new DBHelper(SoftApplication.getContext(), null);
		}
		return dh.getWritableDatabase();
	}

	
	
	/**
	 * 建立任务
	 * @param type
	 * @param serial_id
	 */
	public void addTask(int type,String serial_id){
		try {
			// The existing status is read first, so this method inserts only when no row exists
			// for the serial.
			String sql="SELECT " + c_status + " FROM "+ TABLE_NAME +" WHERE "+c_serial_id+"=?";
			Cursor cur = getDBRead().rawQuery(sql,new String[]{String.valueOf(serial_id)});
			if(cur.getCount() <= 0)
			{
				cur.close();
				ContentValues cv = new ContentValues();
				cv.put(c_type, type);
				cv.put(c_serial_id, serial_id);
				// New serials start at status 1, which selectSingleTask requires, with zero
				// finished sets.
				cv.put(c_status, 1);
				cv.put(c_current_set, 0);
				cv.put(c_createtime, System.currentTimeMillis()/1000);
				getDBWrite().insert(TABLE_NAME, null, cv);
			}
			else
			{
				cur.moveToFirst();
				int status=cur.getInt(0);
				cur.close();
				// An existing row is only switched back to status 1. Its type, current_set and
				// createtime keep their values, so a re-added serial keeps its place in createtime
				// order.
				if(status!=1){
					ContentValues cv = new ContentValues();
					cv.put(c_status, 1);
					getDBWrite().update(TABLE_NAME, cv, c_serial_id+"=?",new String[]{serial_id});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			dh.close();
		}
	}
	
	
	/**
	 * 查询任务列表
	 * @return
	 */
	public ArrayList<BeanDownloadSerial> selectList(){
		try {
			ArrayList<BeanDownloadSerial> list = new ArrayList<BeanDownloadSerial>();
			// The LEFT JOINs keep serials that have no selection rows, with a set count of 0.
			// Title and cover come from the serial table, matched on the same id.
			String sql="SELECT" 
					+" a."+c_serial_id+", a."+c_type+", a."+c_status+", a."+c_current_set
					+", b.title, b.cover"
					+", count(c."+DBHelperDownloadSelection.c_set_id+")"
					+",sum(c.size)"
					+" FROM download_serial a"
					+" LEFT JOIN serial b ON a."+c_serial_id+"=b.serial_id"
					+" LEFT JOIN "+DBHelperDownloadSelection.TABLE_NAME+" c ON a."+c_serial_id+"=c."+DBHelperDownloadSelection.c_serial_id
					+" GROUP BY a."+c_serial_id
					+" ORDER BY a."+c_createtime;
			Cursor cur = getDBRead().rawQuery(sql, null);
			
			if(cur.getCount() <= 0){
				cur.close();
				return null;
			}
			
			cur.moveToFirst();
			while(!cur.isAfterLast()){
				BeanDownloadSerial bean=new BeanDownloadSerial();
				bean.setSerial_id(cur.getString(0));
				bean.setType(cur.getInt(1));
				bean.setDownload_status(cur.getInt(2));
				bean.setSelection_current(cur.getInt(3));
				bean.setTitle(cur.getString(4));
				bean.setCover(cur.getString(5));
				bean.setSelection_count(cur.getInt(6));
				bean.setCount_disk_size(cur.getInt(7));
				list.add(bean);
				//已下载章节数达到章节总数时，标记为下载完成
				if(bean.getSelection_current()>=bean.getSelection_count() && bean.getDownload_status()!=2){
					ContentValues cv = new ContentValues();
					cv.put(c_status, 2);

					getDBWrite().update(TABLE_NAME, cv, "serial_id=?", new String[]{bean.getSerial_id()});
					
					// Clamps the reported count, so a current_set above the set count, such as 6
					// of 5, is shown as 5.
					bean.setSelection_current(bean.getSelection_count());
					bean.setDownload_status(2);
				}
				cur.moveToNext();
			}
			cur.close();
			
			return list;
		} catch (Exception e) {
			return null;
		}finally {
			dh.close();
		}
	}
	
	/**
	 * 删除漫画文集
	 * @param serial_ids
	 */
	public void deleteBySerialId(String serial_ids){
		try {
			String sql;
			String[] ids=splitIds(serial_ids);
			if(ids.length>1){
				sql="DELETE FROM "+ TABLE_NAME +" WHERE " + c_serial_id + " IN ("+placeholders(ids.length)+")";
			}else{
				sql="DELETE FROM "+ TABLE_NAME +" WHERE " + c_serial_id + "=?";
			}
			
			// An input like "'x','y'" deletes rows x and y. Only this table is changed, not the
			// sets or the pages.
			getDBWrite().execSQL(sql, ids);
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally {
			dh.close();
		}
	}
	
	/**
	 * Splits on commas, then trims and unquotes each part only when there are two or more parts.
	 */
	private static String[] splitIds(String ids){
		String[] parts=ids.split("\\,");
		if(parts.length<=1){
			return new String[]{unquote(ids)};
		}
		for(int i=0;i<parts.length;i++){
			parts[i]=unquote(parts[i].trim());
		}
		return parts;
	}
	
	private static String unquote(String id){
		if(id.length()>=2 && id.startsWith("'") && id.endsWith("'")){
			return id.substring(1, id.length()-1);
		}
		return id;
	}
	
	private static String placeholders(int count){
		StringBuilder sb=new StringBuilder();
		for(int i=0;i<count;i++){
			if(i>0){
				sb.append(",");
			}
			sb.append("?");
		}
		return sb.toString();
	}
	
	
	/**
	 * 更改文集的状态
	 * @param serial_id
	 * @param status
	 */
	public void updateTaskStatusSerial(String serial_id,int status){
		try {
			ContentValues cv = new ContentValues();
			cv.put(c_status, status);

			getDBWrite().update(TABLE_NAME, cv, c_serial_id+"=?", new String[]{serial_id});
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			dh.close();
		}
	}

	/**
	 * 返回更改新建章节已下载的sql语句
	 * @param serial_id
	 * @param update	"+1"/"-1"
	 * @return
	 */
	public String updateSerialCurrentSetToSql(String serial_id,String update){
		StringBuffer sql = new StringBuffer();
		sql.append(" UPDATE ").append(TABLE_NAME);
		// update is inserted unchanged, so "+1" yields current_set=current_set+1, and the caller
		// must pass a valid SQL arithmetic suffix.
		sql.append(" SET ").append(c_current_set).append("=").append(c_current_set).append(update);
		// sqlEscapeString wraps the id in single quotes and doubles any inner ones, because this
		// statement is returned as text with no bind arguments.
		sql.append(" WHERE ").append(c_serial_id).append("=").append(DatabaseUtils.sqlEscapeString(serial_id));
		return sql.toString();
	}
	
	/**
	 * Runs the built statement on this class's own connection and then closes the helper.
	 */
	public void updateSerialCurrentSet(String serial_id,String update){
		try{
			String sql=updateSerialCurrentSetToSql(serial_id,update);
			getDBWrite().execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			dh.close();
		}
	}
	
}
