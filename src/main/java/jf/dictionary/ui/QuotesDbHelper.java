package jf.dictionary.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * Read-only quotes database shipped in the app assets and copied on first open.
 */
public class QuotesDbHelper extends SQLiteAssetHelper {
    
    private static final String DATABASE_NAME = "quotes.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_QUOTES = "quotes";
    private static final String COLUMN_QUOTE = "quote";
    private static final String COLUMN_AUTHOR = "author";
    
    /**
     * Only the application context is stored, so no activity is held by the static field.
     */
    @SuppressLint("StaticFieldLeak")
    private static QuotesDbHelper instance;
    
    private QuotesDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // A version increase replaces the copied database with the asset instead of running
        // upgrade scripts.
        setForcedUpgrade();
    }
    
    /**
     * Obtiene la instancia única (singleton) de QuotesDbHelper.
     */
    public static synchronized QuotesDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new QuotesDbHelper(context.getApplicationContext());
        }
        return instance;
    }
    
    /**
     * Obtiene una cita aleatoria de la base de datos de citas.
     * <p>
     * El cursor se cierra en un bloque {@code finally}.
     *
     * @return Un objeto {@link Quote} con una entrada aleatoria, o null si no hay citas o ocurre un error.
     */
    public Quote getRandomQuote() {
        SQLiteDatabase db = getReadableDatabase();
        Quote data = null;
        Cursor cursor = null;
        
        try {
            // ORDER BY RANDOM() scans the whole table; fine for a small table but grows linearly
            // with it.
            String sql = "SELECT " + COLUMN_QUOTE + ", " + COLUMN_AUTHOR +
                    " FROM " + TABLE_QUOTES +
                    " ORDER BY RANDOM() LIMIT 1";
            
            cursor = db.rawQuery(sql, null);
            
            // An empty table leaves data null, the same result as a failed query.
            if (cursor.moveToFirst()) {
                String quote = cursor.getString(0);
                String author = cursor.getString(1);
                data = new Quote(quote, author);
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return data;
    }
}
