/*
 * Stores favorite entries in a local SQLite table with an autoincrement id and a unique
 * thu/hrilhfiahna pair, so a repeated insert is silently ignored. The open helper creates or
 * migrates the schema on first access; each public method then opens the database, runs one query
 * or change, and closes it. Favorite objects carry the data both ways: addFavorite and
 * deleteFavorite read their word and description, and getAllFavorite builds new ones from cursor
 * rows. getInstance keeps one helper built on the application context.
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

public class FavoritesHandler extends SQLiteOpenHelper {

    // Database Name
    private static final String DATABASE_NAME = "jf_favorites.db";
    // Database Version
    private static final int DATABASE_VERSION = 3;

    // Favorites table name
    private static final String TABLE_FAVORITES = "favorites";

    // Favorites Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_WORD = "thu";
    private static final String KEY_DESCRIPTION = "hrilhfiahna";
    private static final String KEY_DATE_ADDED = "date_added";

    private static FavoritesHandler instance;

    public FavoritesHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ON CONFLICT IGNORE turns an insert of an already stored word/description pair into a
        // no-op rather than an error.
        String CREATE_FAVORITES_TABLE = "CREATE TABLE " + TABLE_FAVORITES + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_WORD + " TEXT,"
                + KEY_DESCRIPTION + " TEXT," + KEY_DATE_ADDED + " TEXT,"
                + "UNIQUE (" + KEY_WORD + ", " + KEY_DESCRIPTION + ") ON CONFLICT IGNORE" + ")";
        db.execSQL(CREATE_FAVORITES_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps add up: a version 1 database runs both blocks in order, a version 2 database
        // only the second.
        if (oldVersion < 2) {
            // Add UNIQUE constraint: rename old table, recreate, copy data, drop old
            db.execSQL("ALTER TABLE " + TABLE_FAVORITES + " RENAME TO favorites_old");
            onCreate(db);
            // Neither id nor date_added is copied, so migrated rows get fresh ids and a null date,
            // and duplicate pairs are dropped by the new UNIQUE constraint during the copy.
            db.execSQL("INSERT INTO " + TABLE_FAVORITES + " (" + KEY_WORD + ", " + KEY_DESCRIPTION + ") "
                    + "SELECT " + KEY_WORD + ", " + KEY_DESCRIPTION + " FROM favorites_old");
            db.execSQL("DROP TABLE favorites_old");
        }
        if (oldVersion < 3) {
            // The check is required because the version 1 path above rebuilt the table through
            // onCreate, which already adds date_added; adding it a second time would make SQLite
            // reject the ALTER as a duplicate column.
            if (!columnExists(db, TABLE_FAVORITES, KEY_DATE_ADDED)) {
                db.execSQL("ALTER TABLE " + TABLE_FAVORITES + " ADD COLUMN " + KEY_DATE_ADDED + " TEXT");
            }
        }
    }

    private boolean columnExists(SQLiteDatabase db, String table, String column) {
        Cursor cursor = null;
        try {
            // table_info returns one row per column of the table, with the column name at cursor
            // index 1.
            cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            while (cursor.moveToNext()) {
                if (cursor.getString(1).equals(column)) return true;
            }
            return false;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * synchronized stops two threads from each building a helper, and the application context
     * keeps the singleton from holding on to an Activity.
     */
    public static synchronized FavoritesHandler getInstance(Context context) {
        if (instance == null) {
            instance = new FavoritesHandler(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Add a favorite
     */
    public void addFavorite(Favorite favorite) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_WORD, favorite.getWord());
            values.put(KEY_DESCRIPTION, favorite.getDesc());
            // Saved as display text rather than a timestamp: a fixed prefix character, then the
            // unpadded day, abbreviated month, year and 12-hour time with AM/PM; Locale.ENGLISH
            // keeps the month names the same on every device.
            String dateAdded = "\uD83D\uDCC6 " + new SimpleDateFormat("d MMM yyyy h:mm a", Locale.ENGLISH).format(new Date());
            values.put(KEY_DATE_ADDED, dateAdded);
            // For a pair already stored, the table constraint ignores this row, so the first saved
            // date_added is kept.
            db.insert(TABLE_FAVORITES, null, values);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Check if word & description exist in favorites
     *
     * @return true if already exist in favorites otherwise false
     */
    public boolean checkExist(String word, String description) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(
                    TABLE_FAVORITES, // Table name
                    null,
                    KEY_WORD + "=? AND " + KEY_DESCRIPTION + "=?",
                    new String[]{word, description},
                    null,
                    null,
                    null);
            // Both columns must match exactly; one or more matching rows make the result true.
            return cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    public void clearFavorite() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause removes every row.
        db.delete(TABLE_FAVORITES, null, null);
        db.close();
    }

    public void deleteFavorite(Favorite favorite) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Rows are matched on word and description, not on the Favorite's id.
            db.delete(TABLE_FAVORITES, KEY_WORD + " = ? AND " + KEY_DESCRIPTION + " = ?",
                    new String[]{favorite.getWord(), favorite.getDesc()});
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Get all favorites data in favorites table
     *
     * @return List of containing all data in favorites table
     */
    public List<Favorite> getAllFavorite() {
        List<Favorite> allFavorite = new ArrayList<>();
        // Descending id puts the most recently inserted rows first, since AUTOINCREMENT ids only
        // grow.
        String selectQuery = "SELECT * FROM " + TABLE_FAVORITES + " ORDER BY " + KEY_ID + " DESC";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    Favorite favorite = new Favorite();
                    // Columns are read by index, relying on the order id, thu, hrilhfiahna,
                    // date_added; ALTER ADD COLUMN appends at the end, so upgraded tables keep
                    // that order.
                    favorite.setID(cursor.getInt(0));
                    favorite.setWord(cursor.getString(1));
                    favorite.setDesc(cursor.getString(2));
                    // With only three columns, dateAdded stays null instead of the read failing.
                    if (cursor.getColumnCount() > 3) {
                        favorite.setDateAdded(cursor.getString(3));
                    }
                    allFavorite.add(favorite);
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
        return allFavorite;
    }

    public int getFavoriteCount() {
        String countQuery = "SELECT * FROM " + TABLE_FAVORITES;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        int cnt = -1;
        try {
            // Counts rows by opening a cursor over the whole table and taking its row count.
            cursor = db.rawQuery(countQuery, null);
            cnt = cursor.getCount();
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
