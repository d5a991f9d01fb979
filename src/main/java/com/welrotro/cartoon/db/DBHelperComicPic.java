/*
 * Stores metadata for each page image of a downloaded comic set in the comicPic table, namely sort
 * order, width, height and byte size. Each stored page's byte size is also added to its set's
 * size_over in download_selection. One lazily created instance holds its own DBHelper. Every
 * public method reopens the database through getDBWrite and closes the helper in finally, so no
 * connection stays open between calls. The delete methods take a comma-separated id string, which
 * splitIds splits and unquotes, and bind each id through generated placeholders.
 */
package com.welrotro.cartoon.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.welrotro.cartoon.bean.BeanComicSet;
import com.welrotro.cartoon.util.SoftApplication;

public class DBHelperComicPic {
	
	/**
	 * volatile works with the double-checked locking in getInstance so that another thread never
	 * sees a partly built instance.
	 */
	private static volatile DBHelperComicPic instance = null;
	private DBHelper dh=null;
	
	public static final String TABLE_NAME = "comicPic";
	
	private static final String c_serial_id = "serial_id";
	
	private static final String c_set_id = "set_id";
	private static final String c_sort = "sort";
	
	private static final String c_url = "url";
	private static final String c_path = "path";	//本地圖片路径
	
	private static final String c_width = "width";
	private static final String c_height = "height";
	private static final String c_size = "size";
	
	/**
	 * 建表语句
	 * @return
	 */
	public static String CREATE_TABLE() {
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (");
		sql.append(c_serial_id).append(" VARCHAR,");
		sql.append(c_set_id).append(" VARCHAR,");
		sql.append(c_sort).append(" INTEGER,");
		sql.append(c_url).append(" VARCHAR,");
		sql.append(c_path).append(" VARCHAR,");
		sql.append(c_width).append(" INTEGER,");
		sql.append(c_height).append(" INTEGER,");
		sql.append(c_size).append(" INTEGER)");
		return sql.toString();
	}

	/**
	 * 单例
	 * @return
	 */
	public static DBHelperComicPic getInstance(){
		if(instance==null){
			synchronized(DBHelperComicPic.class){
				if (instance == null) {
					instance=new DBHelperComicPic();
				}
			}
		}
		return instance;
	}
	
	
	private DBHelperComicPic(){
		if(dh==null){
			dh=new DBHelper(SoftApplication.getContext(),null);
		}
	}
	
	/**
	 * The helper is rebuilt if it is ever null, and getReadableDatabase reopens the file after an
	 * earlier dh.close(), as getWritableDatabase does below.
	 */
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
	 * 添加数据
	 * @param serial_id
	 * @param set_id
	 * @param bean
	 */
	public void addComicPic(String serial_id,String set_id,BeanComicSet bean){
		try {
			ContentValues cv = new ContentValues();
			cv.put(c_serial_id, serial_id);
			cv.put(c_set_id, set_id);
			cv.put(c_sort, bean.getSort());
			// url and path start empty, and no method in this class fills them.
			cv.put(c_url, "");
			cv.put(c_path, "");
			cv.put(c_width, bean.getWidth());
			cv.put(c_height, bean.getHeight());
			cv.put(c_size, bean.getFilesize());

			getDBWrite().insert(TABLE_NAME, null, cv);
			
			//更改文集表的字节数
			StringBuffer sql = new StringBuffer();
			// This keeps the set's downloaded byte count in step with its stored pages. For
			// example, a set at 2000 bytes plus a page of 500 bytes becomes 2500.
			sql.append(" UPDATE ").append(DBHelperDownloadSelection.TABLE_NAME);
			sql.append(" SET ").append(DBHelperDownloadSelection.c_size_over).append("=").append(DBHelperDownloadSelection.c_size_over).append("+").append(bean.getFilesize());
			sql.append(" WHERE ").append(DBHelperDownloadSelection.c_serial_id).append("=?");
			sql.append(" AND ").append(DBHelperDownloadSelection.c_set_id).append("=?");
			getDBWrite().execSQL(sql.toString(), new Object[]{serial_id, set_id});
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			// Because the helper is closed after every call, each method opens its own connection.
			// An exception is only printed, so callers get no failure signal.
			dh.close();
		}
	}
	
	
	/**
	 * 删除漫画文集
	 * @param serial_ids
	 */
	public void deleteByMoreId(String serial_ids){
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(" DELETE FROM ").append(TABLE_NAME);
			sql.append(" WHERE ").append(c_serial_id);
			// For example, "'a','b'" gives [a, b] and the clause IN (?,?), while a single "'a'"
			// gives [a] and =?.
			String[] ids=splitIds(serial_ids);
			if(ids.length>1){
				sql.append(" IN (").append(placeholders(ids.length)).append(")");
			}else{
				sql.append("=?");
			}
			
			getDBWrite().execSQL(sql.toString(), ids);
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally {
			dh.close();
		}
	}
	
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
			// The serial id must bind first because it matches the first ?. For serial s1 and set
			// ids "3,4", the args are [s1, 3, 4].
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
	 * Splits on commas and trims each part only when there are two or more parts. A one-part
	 * string is unquoted without trimming, and an empty string yields one empty id.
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
	 * Strips one pair of surrounding single quotes. A lone quote character is left as it is
	 * because the length must be at least 2.
	 */
	private static String unquote(String id){
		if(id.length()>=2 && id.startsWith("'") && id.endsWith("'")){
			return id.substring(1, id.length()-1);
		}
		return id;
	}
	
	/**
	 * Joins count question marks with commas, so 3 gives ?,?,? and 0 gives an empty string.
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
	
	
}
