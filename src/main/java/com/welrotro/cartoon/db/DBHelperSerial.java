/*
 * Caches comic metadata (type, title, cover, price, validity and episode counts) in the serial
 * table, which DBHelperLookHistory.selectList joins to fill in comic details. It follows the
 * history helper's pattern: a lazily created singleton with one DBHelper, opened per call, closed
 * in each method's finally block, with exceptions caught internally. addTask and updateSerial save
 * one comic, and addAllTask replaces the whole table with a new list while keeping rows whose ids
 * still appear in the validity, lookHistory or download_serial tables. The selectList overloads
 * map rows back to BeanComic.
 */
package com.welrotro.cartoon.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welrotro.cartoon.bean.BeanComic;
import com.welrotro.cartoon.util.SoftApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 类：漫画表
 */
public class DBHelperSerial {
	public static final String TABLE_NAME = "serial";// 表名

	/**
	 * Package-private so DBHelperLookHistory can refer to these column names in its join.
	 */
	static final String c_serial_id = "serial_id";// varchar,
	static final String c_product_id = "product_id";// integer
	static final String c_type = "type";// integer,类型
	static final String c_title = "title";// varchar,标题
	static final String c_cover = "cover";// varchar,封面
	static final String c_validity = "validity";// integer,有效时长
	static final String c_price = "price";// varchar,价钱
	static final String c_part_all = "part_all";// integer,总集数
	static final String c_part_end = "part_end";// integer,连载最新集数
	static final String c_part_free = "part_free";// integer,免费集数
	private static final String c_create_time = "create_time";// integer,创建时间

	/**
	 * No unique constraint on serial_id; the save methods check or delete by id before inserting.
	 */
	public static String CREATE_TABLE() {
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME)
				.append(" (");
		sql.append(c_serial_id).append(" VARCHAR,");
		sql.append(c_product_id).append(" INTEGER,");
		sql.append(c_type).append(" INTEGER,");
		sql.append(c_title).append(" VARCHAR,");
		sql.append(c_cover).append(" VARCHAR,");
		sql.append(c_validity).append(" INTEGER,");
		sql.append(c_price).append(" VARCHAR,");
		sql.append(c_part_all).append(" INTEGER,");
		sql.append(c_part_end).append(" INTEGER,");
		sql.append(c_part_free).append(" INTEGER,");
		sql.append(c_create_time).append(" INTEGER)");
		return sql.toString();
	}

	private DBHelper dh = null;
	private volatile static DBHelperSerial instance = null;

	private DBHelperSerial() {
		if (dh == null) {
			dh = new DBHelper(SoftApplication.getContext(), null);
		}
	}

	public static DBHelperSerial getInstance() {
		if (instance == null) {
			synchronized (DBHelperSerial.class) {
				if (instance == null) {
					instance = new DBHelperSerial();
				}
			}
		}
		return instance;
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
	 * 
	 * 描述：添加或更新漫画信息
	 * 
	 * @param comic
	 *            void
	 * @see DBHelperSerial
	 */
	public void addTask(BeanComic comic) {
		try {
			boolean isUpdate = false;
			// 判断之前是否存在
			String sql = "SELECT * FROM " + TABLE_NAME + " WHERE "
					+ c_serial_id + "=?";
			Cursor cur = getDBRead().rawQuery(sql,
					new String[] { String.valueOf(comic.getDx_id()) });
			if (cur.getCount() > 0) {
				isUpdate = true;
			}
			cur.close();

			// Written on both update and insert, so create_time is refreshed on every save and the
			// public selectList puts the most recently saved comic first.
			ContentValues cv = new ContentValues();
			cv.put(c_title, comic.getName());
			cv.put(c_cover, comic.getCover());
			cv.put(c_price, comic.getPrice());
			cv.put(c_validity, comic.getValidity());
			cv.put(c_part_all, comic.getPart_all());
			cv.put(c_part_end, comic.getPart_end());
			cv.put(c_part_free, comic.getPart_free());
			cv.put(c_create_time, System.currentTimeMillis() / 1000);

			// An update leaves type, serial_id and product_id as first inserted; only the insert
			// branch sets them.
			if (isUpdate) {
				getDBWrite().update(TABLE_NAME, cv, c_serial_id + "=?",
						new String[] { comic.getDx_id() });
			} else {
				cv.put(c_type, comic.getType());
				cv.put(c_serial_id, comic.getDx_id());
				cv.put(c_product_id, comic.getProduct_id());
				getDBWrite().insert(TABLE_NAME, null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dh.close();
		}
	}
	
	/**
	 * 
	 * 描述：添加漫画列表
	 *
	 * @param data 
					void 
					@see DBHelperSerial
	 */
	public void addAllTask(ArrayList<BeanComic> data){
		// A null or empty list returns before the table is cleared, so existing rows stay.
		if(data==null||data.size()==0){		
			return;
		}
		try{
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT ");
			sql.append(c_type).append(",");
			sql.append(c_serial_id).append(",");
			sql.append(c_product_id).append(",");
			sql.append(c_title).append(",");
			sql.append(c_cover).append(",");
			sql.append(c_price).append(",");
			sql.append(c_validity).append(",");
			sql.append(c_part_all).append(",");
			sql.append(c_part_end).append(",");
			sql.append(c_part_free).append(",");
			sql.append(c_create_time);		
			sql.append(" FROM ").append(TABLE_NAME).append(" WHERE ").append(DBHelperSerial.c_serial_id).append(" IN (");
			// Collects ids still referenced by the validity, history and download tables;
			// duplicates across the UNION ALL do not matter inside IN.
			sql.append(" SELECT distinct serial_id FROM ").append("validity").append(" UNION ALL ");
			sql.append(" SELECT distinct serial_id FROM ").append(DBHelperLookHistory.TABLE_NAME).append(" UNION ALL ");
			sql.append(" SELECT distinct serial_id FROM ").append("download_serial").append(")");
			Cursor cur = getDBRead().rawQuery(sql.toString(), null);
			// Full copies of referenced rows keyed by id, so they can be written back after the
			// table is cleared; if two rows share an id, the last one read is kept.
			HashMap<String, ContentValues> hasSerialIds = new HashMap<String, ContentValues>();
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				while (!cur.isAfterLast()) {		
					String serial_id = cur.getString(1);
					ContentValues cv = new ContentValues();
					cv.put(c_type, cur.getInt(0));
					cv.put(c_serial_id, serial_id);
					cv.put(c_product_id, cur.getInt(2));	
					cv.put(c_title, cur.getString(3));
					cv.put(c_cover, cur.getString(4));
					cv.put(c_price, cur.getDouble(5));
					cv.put(c_validity, cur.getInt(6));
					cv.put(c_part_all, cur.getInt(7));
					cv.put(c_part_end, cur.getInt(8));
					cv.put(c_part_free, cur.getInt(9));
					cv.put(c_create_time, cur.getInt(10));
					hasSerialIds.put(serial_id, cv);
					cur.moveToNext();
				}
			}
			cur.close();
			// 删除漫画表，重新添加
			getDBWrite().execSQL("DELETE FROM " + TABLE_NAME);
			Set<String> ids = new HashSet<String>();
			// One timestamp for the whole batch, so these rows tie when ordered by create_time.
			final long time = System.currentTimeMillis() / 1000;
			// One ContentValues is reused; every key is overwritten on each pass, so no value
			// carries over from the previous comic.
			ContentValues cv = new ContentValues();
			for(BeanComic comic:data){
				// Duplicate ids in the input keep only their first occurrence.
				if (ids.contains(comic.getDx_id())) {
					continue;
				} else {
					ids.add(comic.getDx_id());
				}
				// Incoming data takes precedence over the saved copy of the same comic.
				hasSerialIds.remove(comic.getDx_id());

				cv.put(c_type, comic.getType());
				cv.put(c_serial_id, comic.getDx_id());
				cv.put(c_product_id, comic.getProduct_id());	
				cv.put(c_title, comic.getName());
				cv.put(c_cover, comic.getCover());
				cv.put(c_price, comic.getPrice());
				cv.put(c_validity, comic.getValidity());
				cv.put(c_part_all, comic.getPart_all());
				cv.put(c_part_end, comic.getPart_end());
				cv.put(c_part_free, comic.getPart_free());
				cv.put(c_create_time, time);
				
				getDBWrite().insert(TABLE_NAME, null, cv);
			}
			// Referenced comics missing from the new list are restored with their old values, e.g.
			// data A,B with C in lookHistory leaves A, B and C in the table, C keeping its old
			// create_time.
			if (hasSerialIds.size() > 0) {
				for (Map.Entry<String, ContentValues> entry : hasSerialIds.entrySet()) {
					getDBWrite().insert(TABLE_NAME, null, entry.getValue());
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			dh.close();
		}
	}

	/**
	 * 
	 * 描述：根据漫画id，查询该漫画
	 * 
	 * @param serial_id
	 * @return BeanComic
	 * @see DBHelperSerial
	 */
	public BeanComic selectBySerialId(String serial_id) {
		// Returns the first match, or null when there is none or the query failed.
		ArrayList<BeanComic> list = selectList("SELECT * FROM " + TABLE_NAME
				+ " WHERE " + DBHelperSerial.c_serial_id + "=?",
				new String[] { String.valueOf(serial_id) });
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * 
	 * 描述：查询漫画列表
	 * 
	 * @return ArrayList<BeanComic>
	 * @see DBHelperSerial
	 */
	public ArrayList<BeanComic> selectList() {
		// Newest create_time first, that is, the last comic saved by addTask or updateSerial.
		return selectList("SELECT * FROM " + TABLE_NAME + " ORDER BY "
				+ c_create_time + " DESC", null);
	}

	/**
	 * The query must return all ten named columns or getColumnIndexOrThrow throws; that and any
	 * later error are swallowed, returning the rows read so far, possibly none.
	 */
	private ArrayList<BeanComic> selectList(String sql, String[] selectionArgs) {
		ArrayList<BeanComic> list = new ArrayList<BeanComic>();
		try {
			Cursor cur = getDBRead().rawQuery(sql, selectionArgs);
			if (cur.getCount() == 0) {
				cur.close();
				return list;
			}
			int _type = cur.getColumnIndexOrThrow(c_type);
			int _serial_id = cur.getColumnIndexOrThrow(c_serial_id);
			int _product_id = cur.getColumnIndexOrThrow(c_product_id);
			int _title = cur.getColumnIndexOrThrow(c_title);
			int _cover = cur.getColumnIndexOrThrow(c_cover);
			int _price = cur.getColumnIndexOrThrow(c_price);
			int _validity = cur.getColumnIndexOrThrow(c_validity);
			int _part_all = cur.getColumnIndexOrThrow(c_part_all);
			int _part_end = cur.getColumnIndexOrThrow(c_part_end);
			int _part_free = cur.getColumnIndexOrThrow(c_part_free);

			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				BeanComic comic = new BeanComic();
				comic.setType(cur.getInt(_type));
				comic.setDx_id(cur.getString(_serial_id));
				comic.setProduct_id(cur.getInt(_product_id));
				comic.setName(cur.getString(_title));
				comic.setCover(cur.getString(_cover));
				comic.setPrice(cur.getDouble(_price));
				comic.setValidity(cur.getInt(_validity));
				comic.setPart_all(cur.getInt(_part_all));
				comic.setPart_end(cur.getInt(_part_end));
				comic.setPart_free(cur.getInt(_part_free));

				list.add(comic);
				cur.moveToNext();
			}
			cur.close();
		} catch (Exception e) {
		} finally {
			dh.close();
		}
		return list;
	}

	/**
	 * 
	 * 描述：删除
	 * 
	 * @param serial_ids
	 * @see DBHelperSerial
	 */
	public void deleteBySerialId(String serial_ids) {
		String where = "";
		try {
			// Same id parsing as DBHelperLookHistory: a comma-separated list binds each trimmed,
			// unquoted id to "IN (?,...)", while a single id binds to "=?".
			String[] ids = serial_ids.split("\\,");
			if(ids.length>1){
				StringBuffer in = new StringBuffer();
				for (int i = 0; i < ids.length; i++) {
					if (i > 0) {
						in.append(",");
					}
					in.append("?");
					ids[i] = unquote(ids[i].trim());
				}
				where = c_serial_id + " IN (" + in.toString() + ")";
			}else{
				ids = new String[] { unquote(serial_ids) };
				where = c_serial_id + "=?";
			}
			getDBWrite().delete(TABLE_NAME, where, ids);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			dh.close();
		}
	}

	/**
	 * Strips one pair of surrounding single quotes and collapses doubled quotes, e.g. "'x''y'"
	 * becomes "x'y".
	 */
	private static String unquote(String id) {
		if (id.length() >= 2 && id.startsWith("'") && id.endsWith("'")) {
			return id.substring(1, id.length() - 1).replace("''", "'");
		}
		return id;
	}

	/**
	 * 
	 * 描述：更新漫画
	 * 
	 * @param comic
	 *            void
	 * @see DBHelperSerial
	 */
	public void updateSerial(BeanComic comic) {
		// A null comic is ignored without touching the database.
		if (comic == null)
			return;
		try {
			// Delete then insert, so unlike addTask this replaces type and product_id, and it
			// leaves a single row for the id even if duplicates existed.
			getDBWrite().delete(TABLE_NAME, c_serial_id + "=?",new String[] { comic.getDx_id() });
			ContentValues cv = new ContentValues();
			cv.put(c_title, comic.getName());
			cv.put(c_cover, comic.getCover());
			cv.put(c_price, comic.getPrice());
			cv.put(c_validity, comic.getValidity());
			cv.put(c_part_all, comic.getPart_all());
			cv.put(c_part_end, comic.getPart_end());
			cv.put(c_part_free, comic.getPart_free());
			cv.put(c_create_time, System.currentTimeMillis() / 1000);

			cv.put(c_type, comic.getType());
			cv.put(c_serial_id, comic.getDx_id());
			cv.put(c_product_id, comic.getProduct_id());
			getDBWrite().insert(TABLE_NAME, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dh.close();
		}
	}
}
