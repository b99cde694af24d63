/*
 * Maps WifiLocation objects to rows of the wifizones SQLite table opened through
 * WifiZoneSqlHelper. open() must run before any insert, delete or query, and close() releases the
 * helper. The creation date is stored as text in the dd.MM.yyyy pattern. The cell-ID list and
 * position are stored as strings made by AbstractDao.objectToString and read back with
 * stringToObject. Each read rebuilds objects column by column through cursorToWifiLocation.
 */
package com.obronia.wifijumper.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obronia.wifijumper.bean.WifiLocation;
import com.obronia.wifijumper.bean.WifiLocationPosition;
import com.obronia.wifijumper.sql.WifiZoneSqlHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * DAO zum Verwalten der WifiLocations in der SQLite-Datenbank
 *
 */
public class WifiLocationDaoSQL {
    /**
     * Stays null until open() is called; every data method uses it directly.
     */
    private SQLiteDatabase database;
    private WifiZoneSqlHelper dbHelper;
    /**
     * Only the day is kept. A location created at 14:30 comes back as midnight of the same day
     * after a round trip.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    /**
     * cursorToWifiLocation reads by position 0 to 4, so this order must match those index reads.
     */
    private String[] allColumns = {WifiZoneSqlHelper.COLUMN_ID, WifiZoneSqlHelper.COLUMN_CREATED,
            WifiZoneSqlHelper.COLUMN_LIST_CELLIDS, WifiZoneSqlHelper.COLUMN_NAME,
            WifiZoneSqlHelper.COLUMN_POSITION
    };


    public WifiLocationDaoSQL(Context context) {
        dbHelper = new WifiZoneSqlHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public WifiLocation createLocation(WifiLocation wifiLocation) throws ParseException {
        ContentValues values = new ContentValues();
        values.put(WifiZoneSqlHelper.COLUMN_CREATED, sdf.format(wifiLocation.getCreated()));
        values.put(WifiZoneSqlHelper.COLUMN_LIST_CELLIDS, AbstractDao.objectToString(wifiLocation.getCellIdList()));
        values.put(WifiZoneSqlHelper.COLUMN_NAME, wifiLocation.getName());
        values.put(WifiZoneSqlHelper.COLUMN_POSITION, AbstractDao.objectToString(wifiLocation.getPosition()));
        // The row is read back by the id that insert returned, so the returned object carries its
        // assigned _id rather than the caller's.
        long insertId = database.insert(WifiZoneSqlHelper.TABLE_WIFIZONES, null, values);
        Cursor cursor = database.query(WifiZoneSqlHelper.TABLE_WIFIZONES, allColumns,
                WifiZoneSqlHelper.COLUMN_ID + " = " + insertId, null, null, null, null);
        cursor.moveToFirst();
        WifiLocation retValue = cursorToWifiLocation(cursor);
        cursor.close();
        return retValue;
    }

    public void deleteWifiLocation(WifiLocation wifiLocation) {
        long id = wifiLocation.getId();
        System.out.println("WifiLocation deleted with id: " + id);
        database.delete(WifiZoneSqlHelper.TABLE_WIFIZONES, WifiZoneSqlHelper.COLUMN_ID + " = " + id, null);
    }

    public List<WifiLocation> getAllWifiLocations() throws ParseException {
        List<WifiLocation> wifiLocations = new ArrayList<WifiLocation>();

        Cursor cursor = database.query(WifiZoneSqlHelper.TABLE_WIFIZONES,
                allColumns, null, null, null, null, null);

        // For an empty table isAfterLast is already true, so the loop is skipped and an empty list
        // is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            WifiLocation wifiLocation = cursorToWifiLocation(cursor);
            wifiLocations.add(wifiLocation);
            cursor.moveToNext();
        }
        // closing the cursor
        cursor.close();
        return wifiLocations;
    }


    private WifiLocation cursorToWifiLocation(Cursor cursor) throws ParseException {
        WifiLocation wifiLocation = new WifiLocation();
        wifiLocation.setId(cursor.getLong(0));
        // Throws ParseException if the stored text does not match dd.MM.yyyy, which aborts the
        // whole read.
        wifiLocation.setCreated(sdf.parse(cursor.getString(1)));
        wifiLocation.setCellIdList((List) AbstractDao.stringToObject(cursor.getString(2)));
        wifiLocation.setName(cursor.getString(3));
        wifiLocation.setPosition((WifiLocationPosition) AbstractDao.stringToObject(cursor.getString(4)));
        return wifiLocation;
    }
}
