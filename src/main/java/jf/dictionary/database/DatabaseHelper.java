/*
 * Creates the jfdictionary table, with an index on its sortedWord column, and fills it in one
 * transaction from a tab-separated UTF-8 asset whose lines give word, meaning, synonyms and
 * antonyms. Each word is stored with a sortedWord key made of its lowercased letters in order, so
 * words with the same letters share one key. SQLiteOpenHelper calls onCreate on first open and
 * onUpgrade when DATABASE_VERSION rises, and the upgrade drops the table and repeats the creation.
 */
package jf.dictionary.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

/**
 * Dictionary database: creates the jfdictionary table and fills it from the word list shipped in
 * the app assets. The table is read-only data, so an upgrade simply rebuilds it from the asset.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    // Database Name
    private static final String DATABASE_NAME = "jfdictionary.db";
    // Database Version; raise it when the asset changes so that installed copies are rebuilt
    private static final int DATABASE_VERSION = 1;

    // Word list in the assets: thu, hrilhfiahna, synonym, antonym separated by tabs
    private static final String ASSET_FILE = "jfdictionary.tsv";

    // Dictionary table name
    private static final String TABLE_DICTIONARY = "jfdictionary";

    // Dictionary Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_WORD = "thu";
    private static final String KEY_DESCRIPTION = "hrilhfiahna";
    private static final String KEY_SYNONYM = "synonym";
    private static final String KEY_ANTONYM = "antonym";
    private static final String KEY_SORTED_WORD = "sortedWord";

    // Only the application context is kept, to read the assets from onCreate.
    private final Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // The application context outlives any activity, so this long-lived helper holds on to no
        // screen.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // sortedWord is derived data. loadWords computes it from each word; the asset never
        // supplies it.
        String CREATE_DICTIONARY_TABLE = "CREATE TABLE " + TABLE_DICTIONARY + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_WORD + " TEXT,"
                + KEY_DESCRIPTION + " TEXT," + KEY_SYNONYM + " TEXT,"
                + KEY_ANTONYM + " TEXT," + KEY_SORTED_WORD + " TEXT" + ")";
        db.execSQL(CREATE_DICTIONARY_TABLE);
        // The scramble game looks words up by their sorted letters.
        db.execSQL("CREATE INDEX idx_" + TABLE_DICTIONARY + "_" + KEY_SORTED_WORD
                + " ON " + TABLE_DICTIONARY + "(" + KEY_SORTED_WORD + ")");
        // If loadWords throws, the exception leaves onCreate, so opening the database fails rather
        // than returning an empty table.
        loadWords(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Nothing in the table is written by the user, so it is dropped and loaded again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DICTIONARY);
        // Reusing onCreate keeps a fresh table and an upgraded one identical, index included.
        // Dropping the table also drops its old index.
        onCreate(db);
    }

    /**
     * Inserts every entry of the asset word list in one transaction. A missing or unreadable
     * asset throws, so the transaction is rolled back and no half-filled table is kept.
     */
    private void loadWords(SQLiteDatabase db) {
        // One compiled statement is reused for every row; only its bindings change.
        String INSERT_WORD = "INSERT INTO " + TABLE_DICTIONARY + " (" + KEY_WORD + ", "
                + KEY_DESCRIPTION + ", " + KEY_SYNONYM + ", " + KEY_ANTONYM + ", "
                + KEY_SORTED_WORD + ") VALUES (?, ?, ?, ?, ?)";
        SQLiteStatement statement = null;
        BufferedReader reader = null;
        // Begun before the statement and reader are made, so any failure after this point reaches
        // the endTransaction in the finally block.
        db.beginTransaction();
        try {
            statement = db.compileStatement(INSERT_WORD);
            reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(ASSET_FILE), StandardCharsets.UTF_8));
            String line;
            // Only a # in the very first column marks a comment; an indented # line is read as a
            // word.
            while ((line = reader.readLine()) != null) {
                // Empty lines and # comments are skipped.
                if (line.trim().isEmpty() || line.startsWith("#")) continue;
                // The -1 limit keeps empty trailing fields, so a line always gives four fields
                // when both lists are empty.
                String[] fields = line.split("\t", -1);
                // split always returns at least one element, so fields[0] exists. For example,
                // "Tea\tdrink" gives two fields and stores NULL for synonym and antonym. Fields
                // past the fourth are ignored.
                String word = fields[0].trim();
                // A line whose first field is blank, such as one starting with a tab, adds no row.
                if (word.isEmpty()) continue;
                // Clears the previous row's values before the new ones are bound.
                statement.clearBindings();
                statement.bindString(1, word);
                bindOrNull(statement, 2, fields.length > 1 ? fields[1] : null);
                bindOrNull(statement, 3, fields.length > 2 ? fields[2] : null);
                bindOrNull(statement, 4, fields.length > 3 ? fields[3] : null);
                // Built from the trimmed word. For example, "Ice cream" gives " acceeimr", with
                // the space sorted first.
                statement.bindString(5, sortLetters(word));
                statement.executeInsert();
            }
            // Reached only when every line was inserted. Without it, endTransaction rolls back all
            // rows.
            db.setTransactionSuccessful();
        } catch (IOException e) {
            // The IOException is rethrown as an unchecked SQLException, so onCreate needs no
            // throws clause and the failure still propagates out of the helper.
            throw new SQLException("Cannot read " + ASSET_FILE, e);
        } finally {
            // Runs on success and on any exception. The statement and reader are closed after the
            // transaction ends, each only if it was created.
            db.endTransaction();
            if (statement != null) {
                statement.close();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * An empty field becomes SQL NULL, which the screens read as "no synonyms" or "no antonyms".
     */
    private static void bindOrNull(SQLiteStatement statement, int index, String value) {
        // Stored text has its surrounding spaces trimmed, and a field of only spaces counts as
        // empty.
        if (value == null || value.trim().isEmpty()) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value.trim());
        }
    }

    /**
     * The word lower-cased with its characters in sorted order, the same key the scramble game
     * builds, e.g. "Tea" gives "aet".
     */
    private static String sortLetters(String word) {
        // Locale.US keeps lowercasing the same on every device, so the key does not change with
        // the user's language setting.
        char[] chars = word.toLowerCase(Locale.US).toCharArray();
        Arrays.sort(chars);
        return new String(chars);
    }
}
