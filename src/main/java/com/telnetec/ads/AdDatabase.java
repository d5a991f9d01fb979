/*
 * Keeps per-ad counters in a SQLite file under the SDK cache directory, shared through one lazily
 * created instance. initialize must run first: it stores the context and, through ensureSchema,
 * sets dbPath and makes sure the tables exist, returning 0, or -1 when the schema step fails, or
 * -99 when it throws. insertRecord appends one row of counts. queryRecords sums the rows per ad,
 * platform and type, then empties the table, so each row is reported once. Every statement opens
 * and closes its own connection.
 */
package com.telnetec.ads;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Vector;

public class AdDatabase
{
	static private AdDatabase instance = null;
	private Context context;
	private String dbPath = "";
	private String dbName = "wyad.db";

	private AdDatabase()
	{
	}

	static public AdDatabase getInstance()
	{
		if (null == instance)
		{
			instance = new AdDatabase();
		}

		return instance;
	}

	public final int initialize(Context ctx)
	{
		int result = 0;

		synchronized (this)
		{
			resetContext();

			context = ctx;

			try
			{
				boolean bRet = ensureSchema();

				if (bRet)
				{
					result = 0;
				}
				else
				{
					result = -1;
				}
			}
			catch (Throwable e)
			{

				result = -99;
			}
		}

		return result;
	}

	private void resetContext()
	{
		context = null;
	}

	/**
	 * Makes sure the database exists with schema version 3; an outdated or
	 * unreadable database file is deleted and the tables are created again.
	 */
	private boolean ensureSchema()
	{
		try
		{
			// Throws on a null context, and the catch below turns that into false, so initialize
			// then returns -1 rather than -99.
			context.getApplicationInfo();
			String appData = FileUtil.getCacheDirPath(context);
			// dbPath is set here, and execSql and queryRecords both depend on it, so nothing works
			// before initialize.
			dbPath = new File(appData + "/" + this.dbName)
			                           .getAbsolutePath();

			if (!FileUtil.fileExists(appData))
			{
				new File(appData).mkdir();
			}

			if (FileUtil.fileExists(dbPath))
			{
				SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPath,
				                                                        null);
				boolean versionMatches;
				try
				{
					int versionExpected = 3;
					Cursor cur = db.rawQuery("SELECT number FROM version", null);
					// An empty version table and a different number both count as a mismatch.
					versionMatches = cur.moveToNext() && cur.getInt(0) == versionExpected;
					cur.close();
				}
				catch (Throwable e)
				{
					// A missing version table or an unreadable file also counts as a mismatch, so
					// the file is deleted below.
					versionMatches = false;
				}

				db.close();

				if (versionMatches)
				{
					return true;
				}

				// Deleting drops every stored counter, and the tables are then built again from
				// scratch.
				FileUtil.deleteFile(dbPath);
			}

			// openOrCreateDatabase inside execSql creates the file when it is absent.
			if (!execSql("CREATE TABLE wyad (reg_id TEXT NOT NULL,plat TEXT NOT NULL,a_type TEXT NOT NULL,req INTEGER NOT NULL, show INTEGER NOT NULL, cc INTEGER NOT NULL, dc INTEGER NOT NULL, ic INTEGER NOT NULL, oc INTEGER NOT NULL)"))
			{
				return false;
			}

			if (!execSql("CREATE TABLE version (number INT PRIMARY KEY, date TEXT NOT NULL)"))
			{
				return false;
			}
			else
			{
				String strTemplate = "INSERT INTO version VALUES (%d, '%s')";
				int version = 3;
				String date = "2013-11-22 00:00:00";

				// The version row is written only after both tables exist; if this insert fails,
				// the next initialize finds no number and rebuilds.
				if (execSql(String.format(strTemplate, version, date)))
				{
					return true;
				}

				return false;
			}
		}
		catch (Throwable e)
		{
		}

		return false;
	}

	/**
	 * Opens a fresh connection for each statement and closes it in finally, returning true only
	 * when execSQL did not throw; a file that cannot be opened also gives false.
	 */
	private boolean execSql(String sql)
	{
		boolean bRet = false;

		try
		{
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPath,
			                                                        null);

			try
			{
				db.execSQL(sql);
			}
			catch (Throwable e)
			{
				return false;
			}
			finally
			{
				db.close();
			}
			bRet = true;
		}
		catch (Throwable e)
		{
		}

		return bRet;
	}

	// Doubles single quotes so a value cannot break out of its SQL string literal
	private static String escapeSql(String value)
	{
		// String.valueOf turns null into the text "null", so the NOT NULL text columns still
		// accept it.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * The three texts go through escapeSql, and the counts are ints written with %d, so they need
	 * no quoting.
	 */
	public final boolean insertRecord(String reg_id, String plat, String a_type,
	                                  int req, int show, int cc, int dc, int ic, int oc)
	{
		boolean isOk = false;
		try
		{
			synchronized (this)
			{
				String strTemplate = "INSERT INTO wyad VALUES ('%s', '%s', '%s', %d , %d , %d , %d , %d , %d)";

				isOk = execSql(String.format(strTemplate,
											escapeSql(reg_id), escapeSql(plat), escapeSql(a_type),
											req, show , cc, dc , ic, oc));

			}
		}
		catch (Throwable e)
		{
		}

		return isOk;
	}

	/**
	 * Maps the record onto the column order: adId to reg_id, platformType to plat, adType to
	 * a_type, then the request, show, click, download, install and open counts.
	 */
	public final boolean insertRecord(AdRecord rec)
	{
		return this.insertRecord(rec.adId, rec.platformType, rec.adType,
								rec.requestCount, rec.showCount, rec.clickCount,
								rec.downloadCount, rec.installCount, rec.openCount);
	}

	/**
	 * Returns an empty Vector when the database cannot be read; rows that AdRecord.loadFromCursor
	 * rejects with a non-zero result are dropped.
	 */
	public final Vector queryRecords()
	{
		Vector recVector = new Vector();
		try
		{
			synchronized (this)
			{
				SQLiteDatabase db = null;
				
				try
				{
					db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
					try
					{
						// Rows are grouped by id, platform and type, so two rows for the same ad
						// with req 1 and req 2 yield one row whose total is 3.
						String strQueryTemplate = "SELECT reg_id, plat,a_type, "
								+ "sum(req) As reqtotal, "
								+ "sum(show) As showtotal ,"
								+ "sum(cc) As cctotal,sum(dc) As ictotal," +
								"sum(ic) As  ictotal,sum(oc) As octaal "
								+ "FROM wyad group by reg_id,plat,a_type";

						Cursor cur = db.rawQuery(strQueryTemplate, null);
						
						while (cur.moveToNext())
						{
							AdRecord rec = new AdRecord();
							if (rec.loadFromCursor(cur, context) == 0)
							{
								recVector.add(rec);
							}
						}

						cur.close();

						// Clears the table only after the cursor has been read to the end; a throw
						// before this point skips the delete, so the rows stay for the next call.
						clearRecords();
					}
					catch (Throwable e)
					{
					}
					finally
					{
						try
						{
							db.close();
						}
						catch (Throwable e)
						{

						}
					}
				}
				catch (Throwable e)
				{
				}
			}
		}
		catch (Throwable e)
		{
		}

		return recVector;
	}

	private boolean clearRecords()
	{
		boolean isOk = false;

		try
		{
			synchronized (this)
			{
				String strTemplate = "DELETE FROM wyad";
				
				// String.format with no arguments returns the statement unchanged.
				isOk = execSql(String.format(strTemplate));
			}
		}
		catch (Throwable e)
		{
		}

		return isOk;
	}
}
