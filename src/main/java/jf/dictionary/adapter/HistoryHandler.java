/*
 * Keeps the look-up history in its own SQLite file through SQLiteOpenHelper; getInstance gives a
 * shared instance, though the constructor is public as well. addHistory relies on the table's
 * UNIQUE rule to replace an earlier row with the same word and meaning. getAllHistory orders by id
 * descending, so the replacement row comes first. Every method opens the database and closes it
 * before returning, so no connection stays open between calls.
 */
package jf.dictionary.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * SQLite store of looked-up words, newest first; a word looked up again moves to the top with the
 * new date instead of being listed twice.
 */
public class HistoryHandler extends SQLiteOpenHelper {

    // Database Name
    private static final String DATABASE_NAME = "jf_history.db";
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // History table name
    private static final String TABLE_HISTORY = "history";

    // History Table Columns names
    private static final String KEY_ID = "id";
    /**
     * These column names are the same as those of the dictionary table in JFdb.
     */
    private static final String KEY_WORD = "thu";
    private static final String KEY_DESCRIPTION = "hrilhfiahna";
    private static final String KEY_LOOKUP_DATE = "lookup_date";

    private static HistoryHandler instance;

    public HistoryHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ON CONFLICT REPLACE deletes the earlier row of the same (word, description) pair, and
        // the new row gets a higher id, so it sorts first.
        String CREATE_HISTORY_TABLE = "CREATE TABLE " + TABLE_HISTORY + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_WORD + " TEXT,"
                + KEY_DESCRIPTION + " TEXT," + KEY_LOOKUP_DATE + " TEXT,"
                + "UNIQUE (" + KEY_WORD + ", " + KEY_DESCRIPTION + ") ON CONFLICT REPLACE" + ")";
        db.execSQL(CREATE_HISTORY_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists so far.
    }

    public static synchronized HistoryHandler getInstance(Context context) {
        if (instance == null) {
            // Holding the application context keeps the singleton from pinning an activity.
            instance = new HistoryHandler(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Add a looked-up word; an entry without a date is stamped with the current time.
     */
    public void addHistory(History history) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_WORD, history.getHword());
            // NULLs never match each other in a UNIQUE rule, so a missing description is stored
            // as an empty string to keep repeats out.
            values.put(KEY_DESCRIPTION, history.getHdesc() != null ? history.getHdesc() : "");
            // A date supplied by the caller is stored unchanged; only null gets the current-time
            // stamp.
            String lookupDate = history.getHlookupDate();
            if (lookupDate == null) {
                // Same ready-made display string as the favorites' date added.
                lookupDate = "\uD83D\uDCC6 " + new SimpleDateFormat("d MMM yyyy h:mm a", Locale.ENGLISH).format(new Date());
            }
            // The date is stored as display text, not as a sortable value, which is why ordering
            // comes from the id.
            values.put(KEY_LOOKUP_DATE, lookupDate);
            db.insert(TABLE_HISTORY, null, values);
        } finally {
            if (db != null) {
                // Each call closes the database, so it is reopened on the next access.
                db.close();
            }
        }
    }

    public void clearHistory() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // A null where clause deletes every row. AUTOINCREMENT keeps issuing ids above the
            // deleted ones, so newest-first order still holds afterwards.
            db.delete(TABLE_HISTORY, null, null);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Get all history data in history table
     *
     * @return List of all looked-up words, the latest first
     */
    public List<History> getAllHistory() {
        List<History> allHistory = new ArrayList<>();
        String selectQuery = "SELECT " + KEY_ID + ", " + KEY_WORD + ", " + KEY_DESCRIPTION + ", "
                + KEY_LOOKUP_DATE + " FROM " + TABLE_HISTORY + " ORDER BY " + KEY_ID + " DESC";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            // An empty table skips the loop and returns an empty list, never null.
            if (cursor.moveToFirst()) {
                do {
                    History history = new History();
                    // The column indexes follow the SELECT order: id, word, description, date.
                    history.setHID(cursor.getInt(0));
                    history.setHword(cursor.getString(1));
                    history.setHdesc(cursor.getString(2));
                    history.setHlookupDate(cursor.getString(3));
                    allHistory.add(history);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return allHistory;
    }

    public int getHistoryCount() {
        String countQuery = "SELECT COUNT(*) FROM " + TABLE_HISTORY;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        int cnt = 0;
        try {
            cursor = db.rawQuery(countQuery, null);
            if (cursor.moveToFirst()) {
                // COUNT(*) always returns exactly one row, so cnt stays 0 only when the table is
                // empty.
                cnt = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return cnt;
    }
}
