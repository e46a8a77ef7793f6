/*
 * Keeps the downloaded server list in one SQLite table. putLine parses each comma-separated line
 * into a row with a derived quality grade, and the readers return servers best first or the best
 * grade for a country. A host and IP pair is stored once, and a later line for the same pair
 * replaces the earlier row.
 */
package vpn.turbovpn.vpnmaster.free.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import vpn.turbovpn.vpnmaster.free.model.Server;

// Server list table: one row a server of the downloaded list
public class DBHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes onUpgrade drop and recreate the table, which discards all stored servers.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "servertable";
    private static final String TABLE_SERVER = "server";

    private static final String KEY_HOST_NAME = "host_name";
    private static final String KEY_IP = "ip";
    private static final String KEY_COUNTRY_LONG = "country_long";
    private static final String KEY_COUNTRY_SHORT = "country_short";
    private static final String KEY_VPN_SESSIONS = "vpn_sessions";
    private static final String KEY_CONFIG_DATA = "config_data";
    private static final String KEY_QUALITY = "quality";

    // HostName,IP,Score,Ping,Speed,CountryLong,CountryShort,NumVpnSessions,...,OpenVPN_ConfigData_Base64
    private static final int FIELD_COUNT = 15;

    // Quality: 3 good, 2 fair, 1 poor, 0 when the list gives no speed
    private static final long GOOD_SPEED = 10000000, FAIR_SPEED = 2000000;
    private static final int GOOD_PING = 50, FAIR_PING = 150;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ON CONFLICT REPLACE deletes the old row with the same host and IP before the insert, so
        // a repeated line never fails and never duplicates.
        db.execSQL("CREATE TABLE " + TABLE_SERVER + "(" + KEY_HOST_NAME + " TEXT," + KEY_IP + " TEXT,"
                + KEY_COUNTRY_LONG + " TEXT," + KEY_COUNTRY_SHORT + " TEXT," + KEY_VPN_SESSIONS + " INTEGER,"
                + KEY_CONFIG_DATA + " TEXT," + KEY_QUALITY + " INTEGER,"
                + "UNIQUE(" + KEY_HOST_NAME + "," + KEY_IP + ") ON CONFLICT REPLACE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SERVER);
        onCreate(db);
    }

    // Stores one line of the server list; a line of another shape is not stored
    public void putLine(String line) {
        // The -1 limit keeps trailing empty fields, so a line whose last columns are empty still
        // counts 15 fields.
        String[] fields = line.split(",", -1);
        // A line such as "*", with one field, is dropped without any error.
        if (fields.length != FIELD_COUNT) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(KEY_HOST_NAME, fields[0]);
        values.put(KEY_IP, fields[1]);
        values.put(KEY_COUNTRY_LONG, fields[5]);
        values.put(KEY_COUNTRY_SHORT, fields[6]);
        values.put(KEY_VPN_SESSIONS, parseLong(fields[7], 0));
        values.put(KEY_CONFIG_DATA, fields[14]);
        // Field 4 is speed and field 3 is ping. An unreadable ping falls back to Long.MAX_VALUE,
        // so it can never meet a ping limit: speed 50000000 with ping "-" grades 1.
        values.put(KEY_QUALITY, quality(parseLong(fields[4], 0), parseLong(fields[3], Long.MAX_VALUE)));
        getWritableDatabase().insert(TABLE_SERVER, null, values);
    }

    private static long parseLong(String value, long fallback) {
        try {
            // Surrounding spaces are trimmed first, and an empty or non-numeric value yields the
            // fallback.
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Both limits of a grade must hold: speed 10000000 with ping 50 gives 3, the same speed with
     * ping 51 gives 2, and speed 2000000 with ping 151 gives 1.
     */
    private static int quality(long speed, long ping) {
        if (speed <= 0) return 0;
        if (speed >= GOOD_SPEED && ping <= GOOD_PING) return 3;
        if (speed >= FAIR_SPEED && ping <= FAIR_PING) return 2;
        return 1;
    }

    public void clearTable() {
        getWritableDatabase().delete(TABLE_SERVER, null, null);
    }

    // Each server once, best first: highest quality, then fewest sessions
    public List<Server> getUniqueServers() {
        return getServers(null);
    }

    // The least-loaded of the best-quality servers, or null when there is none
    public Server getUniqueServerLowSessions() {
        // Uses the same ordering as getUniqueServers, cut to its first row by the LIMIT clause.
        List<Server> servers = getServers("1");
        return servers.isEmpty() ? null : servers.get(0);
    }

    private List<Server> getServers(String limit) {
        List<Server> servers = new ArrayList<>();
        // Ties in quality fall to session count, so two grade-3 servers with 5 and 90 sessions
        // come out in that order. No selection filter is applied.
        Cursor cursor = getReadableDatabase().query(TABLE_SERVER, null, null, null, null, null,
                KEY_QUALITY + " DESC, " + KEY_VPN_SESSIONS + " ASC", limit);
        while (cursor.moveToNext()) {
            servers.add(new Server(cursor.getString(cursor.getColumnIndex(KEY_HOST_NAME)),
                    cursor.getString(cursor.getColumnIndex(KEY_IP)),
                    cursor.getString(cursor.getColumnIndex(KEY_COUNTRY_LONG)),
                    cursor.getString(cursor.getColumnIndex(KEY_COUNTRY_SHORT)),
                    cursor.getString(cursor.getColumnIndex(KEY_CONFIG_DATA)),
                    cursor.getInt(cursor.getColumnIndex(KEY_QUALITY))));
        }
        cursor.close();
        return servers;
    }

    // The best quality among the country's servers, 0 when it has none
    public int getConnectionQuality(String countryShort) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT MAX(" + KEY_QUALITY + ") FROM " + TABLE_SERVER
                + " WHERE " + KEY_COUNTRY_SHORT + " = ?", new String[]{countryShort});
        // MAX over no matching rows still yields a row, and for an unknown code this returns 0.
        int quality = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return quality;
    }
}
