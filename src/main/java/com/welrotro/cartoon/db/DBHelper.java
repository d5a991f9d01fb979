/*
 * Opens the one SQLite file used by every table helper, creates all six tables when the file is
 * new, and turns off SQLite automatic indexing whenever a writable connection opens.
 */
package com.welrotro.cartoon.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	
	private final String TAG=DBHelper.class.getSimpleName();
	
	//数据库名
    public static final String DB_NAME = "dxb.db";
    //版本号
    public static final int DB_VERSION = 1;
    
    protected Context mContext = null;
    
	public DBHelper(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, DB_NAME, factory, DB_VERSION);  //创建数据库
        mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper calls this only once, when the database file is first created, so these
		// six statements run a single time in this order.
		db.execSQL(DBHelperSerial.CREATE_TABLE());
		db.execSQL(DBHelperLookHistory.CREATE_TABLE());
		db.execSQL(DBHelperValidity.CREATE_TABLE());
		db.execSQL(DBHelperComicPic.CREATE_TABLE());
		db.execSQL(DBHelperDownloadSerial.CREATE_TABLE());
		db.execSQL(DBHelperDownloadSelection.CREATE_TABLE());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	@Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
        	//关闭Automatic index
            db.execSQL("PRAGMA automatic_index = off;");
        }
    }
	
	
}
