/*
 * Stores one reading-progress row per comic in the lookHistory table and reads it back as
 * BeanLookHistory objects. A lazily created singleton owns one DBHelper. The query and update
 * methods each open the database through getDBRead or getDBWrite and close the helper in their
 * finally block, so the next call reopens it. addTask inserts or updates a comic's row, selectList
 * joins progress rows with the serial table to fill in comic details, and deleteBySerialId and
 * updatePart change rows by comic id. Exceptions are caught inside each method, so callers see an
 * empty or partial list, null, or an unchanged table instead of an error.
 */
package com.welrotro.cartoon.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welrotro.cartoon.bean.BeanComic;
import com.welrotro.cartoon.bean.BeanLookHistory;
import com.welrotro.cartoon.util.SoftApplication;

import java.util.ArrayList;

/**
 * 类：看漫画操作纪录表
 */
public class DBHelperLookHistory {
	/**
	 * DBHelperSerial.addAllTask also names this table in its subquery, so renaming it affects that
	 * method too.
	 */
	public static final String TABLE_NAME = "lookHistory";// 表名

	private static final String c_serial_id = "serial_id";// varchar,漫画id
	/**
	 * These two columns hold the comic's total and latest episode counts as they were at the last
	 * save here; selectList returns them instead of the serial table's current counts.
	 */
	private static final String c_part_all_old = "part_all_old";// integer,漫画总集数
	private static final String c_part_end_old = "part_end_old";// integer,漫画连载最新集
	private static final String c_selection_current = "selection_current";// integer,当前选择的话
	private static final String c_page_current = "page_current";// integer,当前选择的话的页数
	private static final String c_page_count = "page_count";// integer,当前选择的话的总页
	/**
	 * No method in this class writes time_current or time_count; they are only read back.
	 */
	private static final String c_time_current = "time_current";
	private static final String c_time_count = "time_count";
	/**
	 * Stored in seconds and written only on insert, so selectList's DESC order follows when each
	 * comic was first saved, not when it was last read.
	 */
	private static final String c_create_time = "create_time";// integer,创建时间
	private static final String c_remark = "remark";// varchar,备注信息

	/**
	 * The table has no primary key or unique constraint on serial_id, so one row per comic depends
	 * on addTask checking before it inserts.
	 */
	public static String CREATE_TABLE() {
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME)
				.append(" (");
		sql.append(c_serial_id).append(" VARCHAR,");
		sql.append(c_part_all_old).append(" INTEGER,");
		sql.append(c_part_end_old).append(" INTEGER,");
		sql.append(c_selection_current).append(" INTEGER,");
		sql.append(c_page_current).append(" INTEGER,");
		sql.append(c_page_count).append(" INTEGER,");
		sql.append(c_time_current).append(" INTEGER,");
		sql.append(c_time_count).append(" INTEGER,");

		sql.append(c_create_time).append(" INTEGER,");
		sql.append(c_remark).append(" VARCHAR)");
		return sql.toString();
	}

	private DBHelper dh = null;
	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private volatile static DBHelperLookHistory instance = null;

	private DBHelperLookHistory() {
		if (dh == null) {
			dh = new DBHelper(SoftApplication.getContext(), null);
		}
	}

	public static DBHelperLookHistory getInstance() {
		if (instance == null) {
			synchronized (DBHelperLookHistory.class) {
				if (instance == null) {
					instance = new DBHelperLookHistory();
				}
			}
		}
		return instance;
	}

	/**
	 * Recreates the helper if it is absent; getReadableDatabase reopens the database after an
	 * earlier dh.close().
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
	 * 
	 * 描述：添加操作纪录任务
	 * 
	 * @param comic
	 * @param selection_current
	 * @param page_current
	 * @param page_count
	 *            void
	 * @see DBHelperLookHistory
	 */
	public void addTask(BeanComic comic, int selection_current,
			int page_current, int page_count) {
		try {
			boolean isUpdate = false;
			// 判断之前是否存在
			String sql = "SELECT * FROM " + TABLE_NAME + " WHERE "
					+ c_serial_id + "=?";
			// Existence check only: any row count above zero switches to update.
			Cursor cur = getDBRead().rawQuery(sql,
					new String[] { String.valueOf(comic.getDx_id()) });
			if (cur.getCount() > 0) {
				isUpdate = true;
			}
			// Closed before writing so the read cursor is not left open across the update or
			// insert.
			cur.close();

			ContentValues cv = new ContentValues();
			cv.put(c_selection_current, selection_current);
			cv.put(c_page_current, page_current);
			cv.put(c_page_count, page_count);
			cv.put(c_part_all_old, comic.getPart_all());// 总话数
			cv.put(c_part_end_old, comic.getPart_end());// 最新一话

			// The update changes every row with this id but leaves serial_id and create_time as
			// first inserted.
			if (isUpdate) {
				getDBWrite().update(TABLE_NAME, cv, c_serial_id + "=?",
						new String[] { comic.getDx_id() });
			} else {
				cv.put(c_serial_id, comic.getDx_id());
				// Seconds since the epoch, e.g. 1700000000123 ms becomes 1700000000.
				cv.put(c_create_time, System.currentTimeMillis() / 1000);
				getDBWrite().insert(TABLE_NAME, null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the database even when the query or write threw.
			dh.close();
		}
	}

	/**
	 * 
	 * 描述：获取操作纪录列表
	 * 
	 * @return ArrayList<BeanLookHistory>
	 * @see DBHelperLookHistory
	 */
	public ArrayList<BeanLookHistory> selectList() {
		ArrayList<BeanLookHistory> list = new ArrayList<BeanLookHistory>();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ");
		// Column positions matter: 0 serial_id, 1 selection_current, 2 page_current, 3 page_count,
		// 4 time_current, 5 time_count, 6 part_all_old, 7 part_end_old; the loop reads these by
		// index.
		sql.append("a.").append(c_serial_id).append(",");
		sql.append("a.").append(c_selection_current).append(",");
		sql.append("a.").append(c_page_current).append(",");
		sql.append("a.").append(c_page_count).append(",");
		sql.append("a.").append(c_time_current).append(",");
		sql.append("a.").append(c_time_count).append(",");
		sql.append("a.").append(c_part_all_old).append(",");
		sql.append("a.").append(c_part_end_old).append(",");
		sql.append("b.* ");
		// LEFT JOIN keeps history rows that have no matching serial row; their b columns come back
		// NULL.
		sql.append(" FROM ").append(TABLE_NAME).append(" a LEFT JOIN ")
				.append(DBHelperSerial.TABLE_NAME).append(" b ");
		sql.append(" ON a.").append(c_serial_id).append("=b.")
				.append(DBHelperSerial.c_serial_id);
		sql.append(" ORDER BY a.").append(c_create_time).append(" DESC");
		try {
			Cursor cur = getDBRead().rawQuery(sql.toString(), null);
			// No rows gives an empty list, never null.
			if (cur.getCount() == 0) {
				cur.close();
				return list;
			}
			// Looked up by name because these names occur only in b.*; serial_id, part_all and
			// part_end appear in both tables, which is why those are read by position instead.
			int _type = cur.getColumnIndexOrThrow(DBHelperSerial.c_type);
			int _title = cur.getColumnIndexOrThrow(DBHelperSerial.c_title);
			int _cover = cur.getColumnIndexOrThrow(DBHelperSerial.c_cover);
			int _price = cur.getColumnIndexOrThrow(DBHelperSerial.c_price);
			int _validity = cur
					.getColumnIndexOrThrow(DBHelperSerial.c_validity);
			int _part_free = cur
					.getColumnIndexOrThrow(DBHelperSerial.c_part_free);
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				BeanComic comic = new BeanComic();
				comic.setType(cur.getInt(_type));
				comic.setDx_id(cur.getString(0));
				comic.setName(cur.getString(_title));
				comic.setCover(cur.getString(_cover));
				comic.setPrice(cur.getDouble(_price));
				comic.setValidity(cur.getInt(_validity));
				// Uses the history's saved counts (positions 6 and 7), not the serial table's
				// part_all and part_end.
				comic.setPart_all(cur.getInt(6));
				comic.setPart_end(cur.getInt(7));
				comic.setPart_free(cur.getInt(_part_free));

				BeanLookHistory bean = new BeanLookHistory();
				bean.setComic(comic);
				bean.setSelection_current(cur.getInt(1));
				bean.setPage_current(cur.getInt(2));
				bean.setPage_count(cur.getInt(3));
				bean.setTime_current(cur.getInt(4));
				bean.setTime_count(cur.getInt(5));
				list.add(bean);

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
	 * 描述：根据漫画的id，查询操作纪录
	 * 
	 * @param serial_id
	 * @return BeanLookHistory
	 * @see DBHelperLookHistory
	 */
	public BeanLookHistory selectBySerialId(String serial_id) {
		// Only the first matching row is read; returns null when there is none or when any step
		// throws.
		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE "
				+ c_serial_id + "=?";
		try {
			Cursor cur = getDBRead().rawQuery(sql,
					new String[] { String.valueOf(serial_id) });
			if (cur.getCount() == 0) {
				cur.close();
				return null;
			}
			int _serial_id = cur.getColumnIndexOrThrow(c_serial_id);
			
			int _part_all = cur.getColumnIndexOrThrow(c_part_all_old);
			int _part_end = cur.getColumnIndexOrThrow(c_part_end_old);
			int _selection_current = cur.getColumnIndexOrThrow(c_selection_current);
			int _page_current = cur.getColumnIndexOrThrow(c_page_current);
			int _page_count = cur.getColumnIndexOrThrow(c_page_count);
			int _time_current = cur.getColumnIndexOrThrow(c_time_current);
			int _time_count = cur.getColumnIndexOrThrow(c_time_count);
			int _remark = cur.getColumnIndexOrThrow(c_remark);
			cur.moveToFirst();
			
			BeanComic comic = new BeanComic();
			// Only the id and the two saved episode counts are set on the comic; its other fields
			// stay at their defaults.
			comic.setDx_id(cur.getString(_serial_id));
			comic.setPart_all(cur.getInt(_part_all));
			comic.setPart_end(cur.getInt(_part_end));

			BeanLookHistory bean = new BeanLookHistory();
			bean.setComic(comic);
			bean.setSelection_current(cur.getInt(_selection_current));
			bean.setPage_current(cur.getInt(_page_current));
			bean.setPage_count(cur.getInt(_page_count));
			bean.setTime_current(cur.getInt(_time_current));
			bean.setTime_count(cur.getInt(_time_count));
			bean.setRemark(cur.getString(_remark));
			cur.close();
			return bean;
		} catch (Exception e) {
		} finally {
			dh.close();
		}
		return null;
	}

	/**
	 * 
	 * 描述：查询所有漫画的id
	 * 
	 * @return String
	 * @see DBHelperLookHistory
	 */
	public String selectSerialIds() {
		// Joins every stored id with commas, e.g. rows "7" and "9" give "7,9,", then the trailing
		// comma is dropped to give "7,9"; an empty table returns null.
		String sql = "SELECT " + c_serial_id + " FROM " + TABLE_NAME;
		String s = null;
		try {
			Cursor cur = getDBRead().rawQuery(sql, null);
			if (cur.getCount() == 0) {
				cur.close();
				return null;
			}
			StringBuffer buf = new StringBuffer();
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				buf.append(cur.getString(0)).append(",");
				cur.moveToNext();
			}
			cur.close();
			// 去掉末尾的逗号
			s = buf.toString().substring(0, buf.length() - 1);
		} catch (Exception e) {
		} finally {
			dh.close();
		}
		return s;
	}

	/**
	 * 
	 * 描述：根据漫画的id，删除操作纪录
	 * 
	 * @param serial_ids
	 * @see DBHelperLookHistory
	 */
	public void deleteBySerialId(String serial_ids) {
		String where = "";
		try {
			// Accepts one id or a comma-separated list, e.g. "'12', '3''4'" splits into two ids
			// that become "12" and "3'4" and are bound to "serial_id IN (?,?)".
			String[] ids = serial_ids.split("\\,");
			if(ids.length>1){
				//表示传入的是多个漫画ID
				StringBuffer in = new StringBuffer();
				for (int i = 0; i < ids.length; i++) {
					if (i > 0) {
						in.append(",");
					}
					in.append("?");
					// Only list entries are trimmed; the single-id branch unquotes the string as
					// passed.
					ids[i] = unquote(ids[i].trim());
				}
				where = c_serial_id + " IN (" + in.toString() + ")";
			}else{
				//表示传入的是一个漫画ID
				ids = new String[] { unquote(serial_ids) };
				where = c_serial_id + "=?";
			}
			// Ids are passed as bound arguments rather than pasted into the SQL text.
			getDBWrite().delete(TABLE_NAME, where, ids);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			dh.close();
		}
	}

	/**
	 * Removes one pair of surrounding single quotes and turns doubled quotes into single ones,
	 * e.g. "'ab''c'" becomes "ab'c"; anything else, including "'" alone, is returned unchanged.
	 */
	private static String unquote(String id) {
		if (id.length() >= 2 && id.startsWith("'") && id.endsWith("'")) {
			return id.substring(1, id.length() - 1).replace("''", "'");
		}
		return id;
	}
	
	/**
	 * 
	 * 描述：更新总话数
	 *
	 * @param serial_id
	 * @param part_all
	 * @param part_end 
					void 
					@see DBHelperLookHistory
	 */
	public void updatePart(String serial_id,int part_all,int part_end){
		// Overwrites the saved episode counts on every row for this id; an unknown id changes
		// nothing.
		try {
			ContentValues cv = new ContentValues();
			cv.put(c_part_all_old, part_all);
			cv.put(c_part_end_old, part_end);
			getDBWrite().update(TABLE_NAME, cv, c_serial_id + "=?",new String[] { serial_id });
		} catch (Exception e) {
		} finally {
			dh.close();
		}
	}
}
