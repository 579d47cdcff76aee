/*
 * Gives the process one shared handle on the dictionary database through DatabaseHelper, and
 * fetches the database from the helper each time it is asked for. getRandomEntry runs its query
 * through getDatabase and closes only its cursor, leaving the database open for other users.
 */
package jf.dictionary.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jf.dictionary.database.DatabaseHelper;

/**
 * Shared access to the dictionary database (table jfdictionary). The database file is the one
 * DatabaseHelper creates, so the first access builds it from the assets if the launcher has not.
 */
public class JFdb {

    // Dictionary table name
    private static final String TABLE_DICTIONARY = "jfdictionary";

    // Dictionary Table Columns names
    private static final String KEY_WORD = "thu";
    private static final String KEY_DESCRIPTION = "hrilhfiahna";

    private static JFdb instance;

    private final DatabaseHelper helper;

    private JFdb(Context context) {
        helper = new DatabaseHelper(context);
    }

    public static synchronized JFdb getInstance(Context context) {
        if (instance == null) {
            // Holding the application context keeps the singleton from pinning an activity.
            instance = new JFdb(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The open dictionary database. A screen that closed the database it got earlier gets it
     * opened again here, so callers should ask for it rather than keep it across screens.
     */
    public synchronized SQLiteDatabase getDatabase() {
        // SQLiteOpenHelper returns its cached database while that database is open, and opens it
        // again after it has been closed.
        return helper.getReadableDatabase();
    }

    /**
     * One random entry as "thu:hrilhfiahna", or null if the table is empty.
     */
    public String getRandomEntry() {
        // ORDER BY RANDOM() shuffles the whole table in order to keep one row.
        String selectQuery = "SELECT " + KEY_WORD + ", " + KEY_DESCRIPTION + " FROM "
                + TABLE_DICTIONARY + " ORDER BY RANDOM() LIMIT 1";
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                // Example: word "ka" with meaning "I" gives "ka:I". A null column comes out as the
                // text "null".
                return cursor.getString(0) + ":" + cursor.getString(1);
            }
            return null;
        } finally {
            // Only the cursor is closed; the shared database stays open.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
