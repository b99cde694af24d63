/*
 * Opens the SQLite file wifijumper.db at schema version 1 and keeps one table, wifizones, whose
 * table and column names are public constants for code that queries it. onCreate creates the table
 * on first use, and any version change drops it and builds it empty again.
 */
package com.obronia.wifijumper.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obronia.wifijumper.alarm.misc.Logger;

public class WifiZoneSqlHelper extends SQLiteOpenHelper {
	private static Logger log = new Logger(WifiZoneSqlHelper.class);

	 public static final String TABLE_WIFIZONES = "wifizones";
	 public static final String COLUMN_ID = "_id";
	 public static final String COLUMN_NAME = "name";
	 public static final String COLUMN_LIST_CELLIDS = "cellids";
	 public static final String COLUMN_CREATED = "created";
	 public static final String COLUMN_POSITION = "position";
	

	 private static final String DATABASE_NAME = "wifijumper.db";
	 /**
	  * Raising this number makes onUpgrade run on existing installs, which deletes every stored
	  * zone.
	  */
	 private static final int DATABASE_VERSION = 1;

	 // Database creation sql statement
	 private static final String DATABASE_CREATE = 
	   "create table " +
	   TABLE_WIFIZONES +
	   "(" + 
	   COLUMN_ID + " integer primary key autoincrement," +
	   COLUMN_NAME + " text not null," +
	   COLUMN_LIST_CELLIDS + " text ," +
	   COLUMN_CREATED + " text ," +
	   COLUMN_POSITION + " text );";

	 public WifiZoneSqlHelper(Context context) {
	   // A null cursor factory makes queries return the default cursor type.
	   super(context, DATABASE_NAME, null, DATABASE_VERSION);
	 }

	 @Override
	 public void onCreate(SQLiteDatabase database) {
	   database.execSQL(DATABASE_CREATE);
	 }

	 @Override
	 public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	   log.w("Upgrading database from version " + oldVersion + " to " + newVersion+", which will destroy all old data");
	   db.execSQL("DROP TABLE IF EXISTS " + TABLE_WIFIZONES);
	   // The table is created again after the drop, so the database keeps a valid, empty schema.
	   onCreate(db);
	 }

}
