/*
 * Stores VPN connection history in one SQLite table through SQLiteOpenHelper, which creates the
 * table on first open and drops and recreates it, losing all rows, when the version changes. Each
 * row holds a country code, IP address, connect and disconnect times as text, and an integer
 * connected flag, and HistoryModel carries these fields in and out. addHistory and updateHistory
 * write all five fields, getHistory reads every row newest first, updateHistoryAll resets the flag
 * on every row and deleteHistory removes one row by id.
 */
package vpn.turbovpn.vpnmaster.free.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import vpn.turbovpn.vpnmaster.free.model.HistoryModel;
import vpn.turbovpn.vpnmaster.free.util.ConstantsVar;

// Database Handler Class
public class DatabaseHandler extends SQLiteOpenHelper {
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "historytable";

    // History table name
    private static final String TABLE_HISTORY = "history";

    // History Table Columns names
    private static final String KEY_ID = "_id";
    /**
     * These names serve both the CREATE statement and the cursor lookups; since tables are built
     * only in onCreate, renaming a column without raising DATABASE_VERSION leaves existing
     * installs with the old column.
     */
    private static final String KEY_COUNTRY_CODE = "country_code";
    private static final String KEY_IP_ADDRESS = "ip_address";
    private static final String KEY_CONNECTION_TIME = "connection_time";
    private static final String KEY_DISCONNECTION_TIME = "disconnection_time";
    private static final String KEY_IS_CONNECTED = "is_connected";

    public DatabaseHandler(Context mContext) {
        super(mContext, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids growing and never reuses them after deletes, which is what lets
        // getHistory treat a higher id as a newer entry.
        String CREATE_HISTORY_TABLE = "CREATE TABLE " + TABLE_HISTORY + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_COUNTRY_CODE + " TEXT," + KEY_IP_ADDRESS + " TEXT," + KEY_CONNECTION_TIME + " TEXT," + KEY_DISCONNECTION_TIME + " TEXT," + KEY_IS_CONNECTED + " INTEGER" + ")";
        db.execSQL(CREATE_HISTORY_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);

        // Creating tables again
        onCreate(db);
    }

    // Adding new history
    public long addHistory(HistoryModel histories) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_COUNTRY_CODE, histories.getCountryCode());
        values.put(KEY_IP_ADDRESS, histories.getIpAddress());
        values.put(KEY_CONNECTION_TIME, histories.getConnectedTime());
        values.put(KEY_DISCONNECTION_TIME, histories.getDisconnectedTime());
        // Stored in the same integer column that updateHistoryAll resets to
        // ConstantsVar.DISCONNECTED_INT.
        values.put(KEY_IS_CONNECTED, histories.getIsConnected());

        // Inserting Row
        long id = db.insert(TABLE_HISTORY, null, values);
        // SQLiteDatabase.insert returns -1 when the row cannot be inserted, so this value is not
        // always a valid id.
        return id;
    }

    // Getting all history entries, newest first
    public List<HistoryModel> getHistory() {
        List<HistoryModel> historyList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_HISTORY + " ORDER BY " + KEY_ID + " DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        // On an empty table moveToFirst returns false, the loop is skipped and an empty list is
        // returned.
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor != null && cursor.moveToFirst()) {
            do {
                HistoryModel historyModel = new HistoryModel();
                // Each column is found by name, so the column order in the CREATE statement does
                // not matter here.
                historyModel.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
                historyModel.setCountryCode(cursor.getString(cursor.getColumnIndex(KEY_COUNTRY_CODE)));
                historyModel.setIpAddress(cursor.getString(cursor.getColumnIndex(KEY_IP_ADDRESS)));
                historyModel.setConnectedTime(cursor.getString(cursor.getColumnIndex(KEY_CONNECTION_TIME)));
                historyModel.setDisconnectedTime(cursor.getString(cursor.getColumnIndex(KEY_DISCONNECTION_TIME)));
                historyModel.setIsConnected(cursor.getInt(cursor.getColumnIndex(KEY_IS_CONNECTED)));
                // Selection state is not stored, so every loaded entry starts unchecked.
                historyModel.setChecked(false);
                // Adding history entry to list
                historyList.add(historyModel);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        // return history list
        return historyList;
    }

    // Marking all history entries as disconnected
    public void updateHistoryAll() {
        SQLiteDatabase db = this.getWritableDatabase();

        // Resets the flag on every row at once, as there is no WHERE clause.
        String updateQuery = "UPDATE " + TABLE_HISTORY + " SET " + KEY_IS_CONNECTED + "=" + ConstantsVar.DISCONNECTED_INT;
        db.execSQL(updateQuery);
    }

    // Updating single history
    public void updateHistory(HistoryModel histories) {
        // Overwrites all five data columns of the row whose _id equals histories.getId(); an id
        // not in the table changes nothing, and null fields in the model are written as NULL.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_COUNTRY_CODE, histories.getCountryCode());
        values.put(KEY_IP_ADDRESS, histories.getIpAddress());
        values.put(KEY_CONNECTION_TIME, histories.getConnectedTime());
        values.put(KEY_DISCONNECTION_TIME, histories.getDisconnectedTime());
        values.put(KEY_IS_CONNECTED, histories.getIsConnected());

        // updating row
        db.update(TABLE_HISTORY, values, KEY_ID + " = ?", new String[]{String.valueOf(histories.getId())});
    }

    // Deleting single history
    public void deleteHistory(long id) {
        // An id that is not present deletes nothing and raises no error.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_HISTORY, KEY_ID + " = ?", new String[]{String.valueOf(id)});
    }
}
