/*
 * Caches the downloaded VPN Gate server list in one SQLite table and answers the app's server
 * lookups from it. putLine turns one CSV line into a row, decoding its Base64 OpenVPN config and
 * computing a 1 to 3 quality from ping, speed and session count; clearTable empties the table
 * before a fresh list is written. Server reads go through a query sorted by ORDER_BEST and become
 * FreeServer objects through fromCursor, so lists come best first and the single-server getters
 * return the best match or null.
 */
package com.belvenex.vpnfree.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import com.belvenex.vpnfree.models.FreeServer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores the free servers of the VPN Gate list, one row per server.
 * "Best first" everywhere means: higher quality first, then higher VPN Gate score.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    // ==========================================================================================================
    // Constants
    // ==========================================================================================================
    private static final String DATABASE_NAME = "servers.db";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade, which drops the cached rows.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_SERVERS = "free_servers";

    private static final String KEY_ID = "id";
    private static final String KEY_HOST_NAME = "host_name";
    private static final String KEY_IP = "ip";
    private static final String KEY_SCORE = "score";
    private static final String KEY_PING = "ping";
    private static final String KEY_SPEED = "speed";
    private static final String KEY_COUNTRY_LONG = "country_long";
    private static final String KEY_COUNTRY_SHORT = "country_short";
    private static final String KEY_NUM_VPN_SESSIONS = "num_vpn_sessions";
    private static final String KEY_UPTIME = "uptime";
    private static final String KEY_TOTAL_USERS = "total_users";
    private static final String KEY_TOTAL_TRAFFIC = "total_traffic";
    private static final String KEY_LOG_TYPE = "log_type";
    private static final String KEY_OPERATOR = "operator";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_CONFIG_DATA = "config_data";
    private static final String KEY_QUALITY = "quality";
    private static final String KEY_TYPE = "type";

    /**
     * Number of columns in a row of the list: HostName,IP,Score,Ping,Speed,CountryLong,
     * CountryShort,NumVpnSessions,Uptime,TotalUsers,TotalTraffic,LogType,Operator,Message,
     * OpenVPN_ConfigData_Base64.
     */
    private static final int LINE_FIELDS = 15;

    /**
     * Score is stored as TEXT, so it is cast for a numeric order; compared as text, "900" would
     * rank above "12000". Example: a quality 3 row with score 500 still comes before a quality 2
     * row with score 90000.
     */
    private static final String ORDER_BEST = KEY_QUALITY + " DESC, CAST(" + KEY_SCORE + " AS INTEGER) DESC";

    // ==========================================================================================================
    // Constructor
    // ==========================================================================================================
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // List values are kept as the raw TEXT they arrived in; only quality and type are
        // integers, and putLine sets both.
        db.execSQL("CREATE TABLE " + TABLE_SERVERS + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_HOST_NAME + " TEXT, "
                + KEY_IP + " TEXT, "
                + KEY_SCORE + " TEXT, "
                + KEY_PING + " TEXT, "
                + KEY_SPEED + " TEXT, "
                + KEY_COUNTRY_LONG + " TEXT, "
                + KEY_COUNTRY_SHORT + " TEXT, "
                + KEY_NUM_VPN_SESSIONS + " TEXT, "
                + KEY_UPTIME + " TEXT, "
                + KEY_TOTAL_USERS + " TEXT, "
                + KEY_TOTAL_TRAFFIC + " TEXT, "
                + KEY_LOG_TYPE + " TEXT, "
                + KEY_OPERATOR + " TEXT, "
                + KEY_MESSAGE + " TEXT, "
                + KEY_CONFIG_DATA + " TEXT, "
                + KEY_QUALITY + " INTEGER, "
                + KEY_TYPE + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table only caches the downloaded list, so it is simply rebuilt.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SERVERS);
        // Dropping first is needed because CREATE TABLE without IF NOT EXISTS fails while the
        // table is still there.
        onCreate(db);
    }

    // ==========================================================================================================
    // Writing
    // ==========================================================================================================

    /**
     * Stores one row of the server list. Header lines (starting with * or #), the closing "*",
     * rows with too few fields and rows whose config is not valid Base64 are skipped.
     */
    public void putLine(String line, int type) {
        // Null lines are skipped as well; only the first character separates header lines from
        // data.
        if (line == null || line.startsWith("*") || line.startsWith("#")) {
            return;
        }
        // The -1 limit keeps trailing empty strings, so a row whose last columns are empty still
        // yields 15 fields; fields past the fifteenth are ignored.
        String[] fields = line.split(",", -1);
        if (fields.length < LINE_FIELDS) {
            return;
        }

        String configData;
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, and the row is
            // then dropped rather than stored with a broken config.
            configData = new String(Base64.decode(fields[14], Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return;
        }
        // A config that decodes to nothing but whitespace is dropped too, so each stored row
        // carries config text.
        if (configData.trim().isEmpty()) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put(KEY_HOST_NAME, fields[0]);
        values.put(KEY_IP, fields[1]);
        values.put(KEY_SCORE, fields[2]);
        values.put(KEY_PING, fields[3]);
        values.put(KEY_SPEED, fields[4]);
        values.put(KEY_COUNTRY_LONG, fields[5]);
        values.put(KEY_COUNTRY_SHORT, fields[6]);
        values.put(KEY_NUM_VPN_SESSIONS, fields[7]);
        values.put(KEY_UPTIME, fields[8]);
        values.put(KEY_TOTAL_USERS, fields[9]);
        values.put(KEY_TOTAL_TRAFFIC, fields[10]);
        values.put(KEY_LOG_TYPE, fields[11]);
        values.put(KEY_OPERATOR, fields[12]);
        values.put(KEY_MESSAGE, fields[13]);
        values.put(KEY_CONFIG_DATA, configData);
        // Quality is computed from the raw ping (index 3), speed (index 4) and session count
        // (index 7) strings.
        values.put(KEY_QUALITY, computeQuality(fields[3], fields[4], fields[7]));
        values.put(KEY_TYPE, type);
        // Rows are not deduplicated: putting the same line twice stores two rows with different
        // ids.
        getWritableDatabase().insert(TABLE_SERVERS, null, values);
    }

    public void clearTable() {
        // Removes every row but keeps the table; with AUTOINCREMENT, rows inserted later keep
        // counting up from the old largest id rather than restarting.
        getWritableDatabase().delete(TABLE_SERVERS, null, null);
    }

    /**
     * Quality 1 (bad) to 3 (excellent): one point each for a ping of at most 100 ms, a speed of at
     * least 10 Mbit/s and at most 100 VPN sessions; 0 or 1 point gives 1. An unknown value earns no
     * point. Example: ping 20, speed 50,000,000, 300 sessions gives 2.
     */
    private static int computeQuality(String ping, String speed, String sessions) {
        // Each test reads its value through parseLong, whose -1 for unreadable text fails every
        // one of the three tests.
        int points = 0;
        long pingMs = parseLong(ping);
        if (pingMs >= 0 && pingMs <= 100) {
            points++;
        }
        // No separate -1 check is needed because -1 is already below the threshold; a speed of
        // exactly 10000000 earns the point.
        if (parseLong(speed) >= 10000000L) {
            points++;
        }
        long sessionCount = parseLong(sessions);
        if (sessionCount >= 0 && sessionCount <= 100) {
            points++;
        }
        // Example: ping "-", speed 5000000 and 20 sessions gives 1 point and quality 1; all three
        // unknown gives 0 points, raised to 1.
        return Math.max(1, points);
    }

    /**
     * Returns -1 when the value is not a number (the list writes "-" for an unmeasured ping).
     */
    private static long parseLong(String value) {
        try {
            // Surrounding spaces are allowed; a decimal such as "12.5" is not a whole number and
            // also gives -1.
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ==========================================================================================================
    // Reading
    // ==========================================================================================================
    public int getServersCount() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE_SERVERS, null);
        try {
            // COUNT(*) yields one row even for an empty table, giving 0; the fallback only covers
            // a cursor with no row at all.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public List<FreeServer> getServers() {
        return queryServers(null, null, null);
    }

    public FreeServer getFirstServer() {
        // The limit "1" becomes SQL LIMIT 1, so only the best row is read; first turns an empty
        // result into null.
        return first(queryServers(null, null, "1"));
    }

    public FreeServer getFirstServerWithout(List<String> ips) {
        // Each excluded IP is bound to its own placeholder. With an empty list the clause is ip
        // NOT IN (), which SQLite accepts and treats as true for every row, so the best server
        // overall is returned.
        return first(queryServers(KEY_IP + " NOT IN (" + placeholders(ips.size()) + ")",
                ips.toArray(new String[0]), "1"));
    }

    public FreeServer getFirstServerByCountryWithout(String countryShort, List<String> ips) {
        // Argument order must follow the selection: the country first, then the IPs. Example: "JP"
        // with ips [a, b] gives args [JP, a, b] for country_short = ? AND ip NOT IN (?,?).
        String[] args = new String[ips.size() + 1];
        args[0] = countryShort;
        for (int i = 0; i < ips.size(); i++) {
            args[i + 1] = ips.get(i);
        }
        return first(queryServers(KEY_COUNTRY_SHORT + " = ? AND " + KEY_IP + " NOT IN (" + placeholders(ips.size()) + ")",
                args, "1"));
    }

    public FreeServer getServerByIp(String ip) {
        // IP is not a unique column, so if several rows share one, the best of them is returned.
        return first(queryServers(KEY_IP + " = ?", new String[]{ip}, "1"));
    }

    public List<FreeServer> getServersByCountryCode(String countryShort) {
        return queryServers(KEY_COUNTRY_SHORT + " = ?", new String[]{countryShort}, null);
    }

    /**
     * The best server of each country, ordered by country name.
     */
    public List<FreeServer> getUniqueCountries() {
        List<FreeServer> countries = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        // Ordering by country name and then by ORDER_BEST within each name places each country's
        // best row ahead of its others.
        Cursor cursor = getReadableDatabase().query(TABLE_SERVERS, null, null, null, null, null,
                KEY_COUNTRY_LONG + " ASC, " + ORDER_BEST);
        try {
            while (cursor.moveToNext()) {
                FreeServer server = fromCursor(cursor);
                // Rows of a country come best first, so the first one seen is kept.
                if (seen.add(server.getCountryShort())) {
                    countries.add(server);
                }
            }
        } finally {
            cursor.close();
        }
        return countries;
    }

    // ==========================================================================================================
    // Helpers
    // ==========================================================================================================
    private List<FreeServer> queryServers(String selection, String[] selectionArgs, String limit) {
        List<FreeServer> servers = new ArrayList<>();
        // A null column list reads every column, which fromCursor then looks up by name; grouping
        // and having are unused.
        Cursor cursor = getReadableDatabase().query(TABLE_SERVERS, null, selection, selectionArgs,
                null, null, ORDER_BEST, limit);
        try {
            while (cursor.moveToNext()) {
                servers.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return servers;
    }

    private static FreeServer first(List<FreeServer> servers) {
        // null, not an exception, tells the single-server getters that nothing matched.
        return servers.isEmpty() ? null : servers.get(0);
    }

    /**
     * "?,?,?" for three values.
     */
    private static String placeholders(int count) {
        // A count of 0 gives an empty string, so the IN list is empty.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(i == 0 ? "?" : ",?");
        }
        return builder.toString();
    }

    /**
     * The list has no city, region or coordinates, so those stay empty.
     */
    private static FreeServer fromCursor(Cursor cursor) {
        // The constructor takes its arguments by position and most are strings, so this order must
        // match FreeServer's parameters; quality and type are read as integers between the
        // trailing empty and zero values.
        return new FreeServer(
                cursor.getString(cursor.getColumnIndexOrThrow(KEY_HOST_NAME)),
                cursor.getString(cursor.getColumnIndexOrThrow(KEY_IP)),
                cursor.getString(cursor.getColumnIndexOrThrow(KEY_SCORE)),
                cursor.getString(cursor.getColumnIndexOrThrow(KEY_PING)),
                cursor.getString(cursor.getColumnIndexOrThrow(KEY_SPEED)),
                cursor.getString(cursor.getColumnIndexOrThrow(KEY_COUNTRY_LONG)),
                cursor.getString(cursor.getColumnIndexOrThrow(KEY_COUNTRY_SHORT)),
                cursor.getString(cursor.getColumnIndexOrThrow(KEY_NUM_VPN_SESSIONS)),
                cursor.getString(cursor.getColumnIndexOrThrow(KEY_UPTIME)),
                cursor.getString(cursor.getColumnIndexOrThrow(KEY_TOTAL_USERS)),
                cursor.getString(cursor.getColumnIndexOrThrow(KEY_TOTAL_TRAFFIC)),
                cursor.getString(cursor.getColumnIndexOrThrow(KEY_LOG_TYPE)),
                cursor.getString(cursor.getColumnIndexOrThrow(KEY_OPERATOR)),
                cursor.getString(cursor.getColumnIndexOrThrow(KEY_MESSAGE)),
                cursor.getString(cursor.getColumnIndexOrThrow(KEY_CONFIG_DATA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(KEY_QUALITY)),
                "",
                cursor.getInt(cursor.getColumnIndexOrThrow(KEY_TYPE)),
                "",
                0,
                0);
    }
}
