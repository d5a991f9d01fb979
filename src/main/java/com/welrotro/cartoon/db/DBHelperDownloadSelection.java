/*
 * Tracks one row for each chapter set queued for download in download_selection, holding its sort
 * order, status, total byte size and downloaded bytes. addTask queues sets for a serial, and
 * selectSingleTask picks the next set to fetch by joining active download_serial rows. The update
 * methods record size, progress and status, and a status of 3 also increments the serial's
 * current_set through DBHelperDownloadSerial. Each public method opens the database through
 * getDBRead or getDBWrite and closes this instance's helper in finally. Read methods return null
 * both when nothing matches and when the query throws.
 */
package com.welrotro.cartoon.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welrotro.cartoon.bean.BeanComicSerial;
import com.welrotro.cartoon.bean.BeanDownloadSelection;
import com.welrotro.cartoon.util.SoftApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class DBHelperDownloadSelection {
	
	private static volatile DBHelperDownloadSelection instance = null;
	private DBHelper dh=null;
	
	public static final String TABLE_NAME = "download_selection";
	
	/**
	 * These column names are public so that DBHelperComicPic and DBHelperDownloadSerial can use
	 * them in their own SQL.
	 */
	public static final String c_serial_id = "serial_id";
	public static final String c_set_id = "set_id";
	private static final String c_sort = "sort";
	
	private static final String c_url = "url";
	
	public static final String c_status = "status";
	private static final String c_createtime = "createtime";
	
	private static final String c_size = "size";		//文件大小(单位:字节)
	public static final String c_size_over = "size_over";	//已下载量
	
	/**
	 * 建表语句
	 * @return
	 */
	public static String CREATE_TABLE() {
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME)
		.append(" (");
		sql.append(c_serial_id).append(" VARCHAR,");
		sql.append(c_set_id).append(" VARCHAR,");
		sql.append(c_sort).append(" INTEGER,");
		sql.append(c_url).append(" VARCHAR,");
		sql.append(c_status).append(" INTEGER,");
		sql.append(c_createtime).append(" INTEGER,");
		
		sql.append(c_size).append(" INTEGER,");
		sql.append(c_size_over).append(" INTEGER)");
		return sql.toString();
	}

	/**
	 * 单例
	 * @return
	 */
	public static DBHelperDownloadSelection getInstance(){
		if(instance==null){
			synchronized(DBHelperDownloadSelection.class){
				if (instance == null) {
					instance=new DBHelperDownloadSelection();
				}
			}
		}
		return instance;
	}
	
	
	private DBHelperDownloadSelection(){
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
	 * @param serial_id
	 * @param list
	 */
	public void addTask(String serial_id,ArrayList<BeanComicSerial> list){
		try {
			ContentValues cv = new ContentValues();
			// Seconds since the epoch are taken once, so every set queued in this call shares the
			// same createtime and selectSingleTask orders them by sort.
			long time=System.currentTimeMillis()/1000;
			// Each set becomes a new row with status 0 and zero sizes. Existing rows are not
			// checked or replaced, and an empty list inserts nothing.
			for(BeanComicSerial bean:list){
				cv = new ContentValues();
				cv.put(c_serial_id, serial_id);
				cv.put(c_set_id, bean.getSet_id());
				cv.put(c_sort, bean.getSort());
				cv.put(c_url, "");
				cv.put(c_status, 0);
				cv.put(c_createtime, time);
				cv.put(c_size, 0);
				cv.put(c_size_over, 0);
				
				getDBWrite().insert(TABLE_NAME, null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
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
			StringBuffer sql = new StringBuffer();
			sql.append(" DELETE FROM ").append(TABLE_NAME);
			sql.append(" WHERE ").append(c_serial_id);
			String[] ids=splitIds(serial_ids);
			if(ids.length>1){
				sql.append(" IN (").append(placeholders(ids.length)).append(")");
			}else{
				sql.append("=?");
			}
			
			// ids is a String[] passed as the Object[] bind arguments, and its length equals the
			// number of ? built above.
			getDBWrite().execSQL(sql.toString(), ids);
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally {
			dh.close();
		}
	}
	
	/**
	 * 删除响应的文集数据
	 * @param serial_id
	 * @param set_ids
	 */
	public void deleteBySetId(String serial_id,String set_ids){
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(" DELETE FROM ").append(TABLE_NAME);
			sql.append(" WHERE ").append(c_serial_id).append("=?");
			sql.append(" AND ").append(c_set_id);
			String[] ids=splitIds(set_ids);
			if(ids.length>1){
				sql.append(" IN (").append(placeholders(ids.length)).append(")");
			}else{
				sql.append("=?");
			}
			// The serial id binds to the first ?, followed by the set ids in order. For example,
			// s1 with "3,4" gives [s1, 3, 4].
			Object[] args=new Object[ids.length+1];
			args[0]=serial_id;
			System.arraycopy(ids, 0, args, 1, ids.length);
			
			getDBWrite().execSQL(sql.toString(), args);
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally {
			dh.close();
		}
	}
	
	/**
	 * "'a', 'b'" becomes [a, b]. A string with no comma is only unquoted, not trimmed.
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
	
	/**
	 * Removes one pair of enclosing single quotes, only when both ends have one.
	 */
	private static String unquote(String id){
		if(id.length()>=2 && id.startsWith("'") && id.endsWith("'")){
			return id.substring(1, id.length()-1);
		}
		return id;
	}
	
	/**
	 * Joins count question marks with commas, so 2 gives ?,?.
	 */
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
	 * Keys the rows by set_id for lookups. Rows come sorted by sort, so a duplicated set_id keeps
	 * its last row. Returns null rather than an empty map when the serial has no rows.
	 */
	public HashMap<String,BeanDownloadSelection> selectSelectionToMap(String serial_id){
		ArrayList<BeanDownloadSelection> list=selectSelection(serial_id);
		if(list!=null && list.size()>0){
			HashMap<String, BeanDownloadSelection> map=new HashMap<String, BeanDownloadSelection>();
			for(BeanDownloadSelection bean:list){
				map.put(bean.getSet_id(), bean);
			}
			return map;
		}else{
			return null;
		}
	}
	
	/**
	 * 查询影片的任务列表
	 * @param serial_id
	 * @return
	 */
	public ArrayList<BeanDownloadSelection> selectSelection(String serial_id) {
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT ");
			sql.append(c_set_id).append(",");
			sql.append(c_sort).append(",");
			sql.append(c_status).append(",");
			sql.append(c_size).append(",");
			sql.append(c_size_over).append(",");
			sql.append(c_createtime);
			sql.append(" FROM ").append(TABLE_NAME);
			sql.append(" WHERE ").append(c_serial_id).append("=?");
			sql.append(" ORDER BY ").append(c_sort);
			// String.valueOf turns a null serial_id into the text "null", which is then bound as
			// an ordinary value.
			Cursor cur = getDBRead().rawQuery(sql.toString(), new String[]{String.valueOf(serial_id)});
			
			if(cur.getCount()<=0){
				cur.close();
				return null;
			}
			BeanDownloadSelection bean;
			ArrayList<BeanDownloadSelection> list = new ArrayList<BeanDownloadSelection>();
			while (cur.moveToNext()) {
				// Cursor columns follow the SELECT order (set_id, sort, status, size, size_over,
				// createtime) and go straight into the constructor after serial_id.
				bean = new BeanDownloadSelection(serial_id,cur.getString(0), cur.getInt(1),cur.getInt(2), cur.getInt(3), cur.getInt(4), cur.getLong(5));
				list.add(bean);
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
	 * 查询单个文集
	 * @param serial_id
	 * @param set_id
	 * @return
	 */
	public BeanDownloadSelection selectSelectionSet(String serial_id,String set_id){
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT ");
			sql.append(c_set_id).append(",");
			sql.append(c_sort).append(",");
			sql.append(c_status).append(",");
			sql.append(c_size).append(",");
			sql.append(c_size_over).append(",");
			sql.append(c_createtime);
			sql.append(" FROM ").append(TABLE_NAME);
			sql.append(" WHERE ").append(c_serial_id).append("=?");
			sql.append(" AND ").append(c_set_id).append("=?");
			sql.append(" ORDER BY ").append(c_sort);
			Cursor cur = getDBRead().rawQuery(sql.toString(), new String[]{String.valueOf(serial_id), String.valueOf(set_id)});
			
			if(cur.getCount()<=0){
				cur.close();
				return null;
			}
			
			// Only the first match is read, so if a pair has several rows, the one with the lowest
			// sort wins.
			cur.moveToFirst();
			BeanDownloadSelection bean=new BeanDownloadSelection(serial_id,cur.getString(0), cur.getInt(1),cur.getInt(2), cur.getInt(3), cur.getInt(4), cur.getLong(5));
			cur.close();
			return bean;
		} catch (Exception e) {
			return null;
		}finally {
			dh.close();
		}
	}
	
	
	/**
	 * 查询下一个待下载的单个任务
	 * @return
	 */
	public BeanDownloadSelection selectSingleTask(){
		// Joins active serials (status 1) with their sets whose status is 0 or 1. A serial with no
		// sets gives a null b.status, which fails <=1, so it is dropped. Rows are ordered by
		// oldest createtime, then status 1 before 0, then lowest sort, and LIMIT 1 keeps one row.
		// For example, two sets queued together with status 0 and sorts 2 and 5 return sort 2.
		String sql= "SELECT a.serial_id,a.type"
				+",b."+c_set_id+",b."+c_sort+",b."+c_url
				+" FROM download_serial a"
				+" LEFT JOIN "+TABLE_NAME+" b ON a.serial_id"
				+"=b."+c_serial_id
				+" WHERE a.status=1 AND b."+c_status+"<=1"
				+" ORDER BY b."+c_createtime+", b."+c_status+" DESC, b."+c_sort+" LIMIT 1";
		try {
			Cursor cur = getDBRead().rawQuery(sql, null);
			if(cur.getCount()==0){
				cur.close();
				return null;
			}
			
			cur.moveToFirst();
			// Only serial_id, type, set_id, sort and url are filled, with url going to ent_url.
			// Size and status keep the bean's defaults.
			BeanDownloadSelection bean=new BeanDownloadSelection();
			bean.setSerial_id(cur.getString(0));
			bean.setType(cur.getInt(1));
			bean.setSet_id(cur.getString(2));
			bean.setSort(cur.getInt(3));
			bean.setEnt_url(cur.getString(4));
			cur.close();
			return bean;
		} catch (Exception e) {
			return null;
		}finally {
			dh.close();
		}
		
	}
	
	
	/**
	 * 更新任务对应文件的字节数
	 * @param serial_id
	 * @param set_id
	 * @param size
	 */
	public void updateSelectionSize(String serial_id,String set_id,int size) {
		try {
			ContentValues cv = new ContentValues();
			cv.put(c_size, size);

			// Overwrites size rather than adding to it, unlike updateSelectionSizeProgress.
			getDBWrite().update(TABLE_NAME, cv, "serial_id=? AND set_id=?", new String[]{serial_id,set_id});
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			dh.close();
		}
	}
	
	/**
	 * 更新任务进度
	 * @param serial_id
	 * @param set_id
	 * @param size_progress
	 */
	public void updateSelectionSizeProgress(String serial_id,String set_id,int size_progress){
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(" UPDATE ").append(TABLE_NAME);
			// The delta is written into the SQL as an integer. For example, size_over 1000 with
			// progress 250 becomes 1250, and a negative value subtracts.
			sql.append(" SET ").append(c_size_over).append("=").append(c_size_over).append("+").append(size_progress);
			sql.append(" WHERE ").append(c_serial_id).append("=?");
			sql.append(" AND ").append(c_set_id).append("=?");
			getDBWrite().execSQL(sql.toString(), new Object[]{serial_id, set_id});
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			dh.close();
		}
	}
	
	/**
	 * 更新任务状态
	 * @param serial_id
	 * @param set_id
	 * @param status
	 */
	public void updateSelectionStatus(String serial_id,String set_id,int status){
		try {
			ContentValues cv = new ContentValues();
			cv.put(c_status, status);

			getDBWrite().update(TABLE_NAME, cv, "serial_id=? AND set_id=?", new String[]{serial_id,set_id});
			
			if(status==3){	//下载完成
				// DBHelperDownloadSerial builds this increment with an escaped serial id, and it
				// runs on this class's connection before the finally closes it. It runs on every
				// call with status 3, even if the set already had that status.
				getDBWrite().execSQL(DBHelperDownloadSerial.getInstance().updateSerialCurrentSetToSql(serial_id, "+1"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			dh.close();
		}
	}
	
}
