package jf.dictionary.fragments;

import android.database.Cursor;

import jf.dictionary.adapter.JFdb;

/**
 * Background lookup of one word; case-insensitive match, only the first row is used.
 */
class JFmain$2 implements Runnable {

    final JFmain fragment;
    final String word;

    public JFmain$2(JFmain fragment, String word) {
        this.fragment = fragment;
        this.word = word;
    }
    @Override
    public void run() {
        String query = "SELECT thu, hrilhfiahna, synonym, antonym FROM jfdictionary WHERE LOWER(thu) = LOWER(?)";

        // try-with-resources closes the cursor even if reading a column throws.
        try (Cursor cursor = JFdb.getInstance(JFmain.getHostActivity(fragment))
                .getDatabase()
                .rawQuery(query, new String[]{word})) {

            if (cursor != null && cursor.moveToFirst()) {
                String meaning = cursor.getString(1);
                // isNull check keeps SQL NULL as Java null so the display can hide empty sections.
                String synonym = !cursor.isNull(2) ? cursor.getString(2) : null;
                String antonym = !cursor.isNull(3) ? cursor.getString(3) : null;

                // Views may only be touched on the UI thread, so display is handed off there.
                JFmain.getHostActivity(fragment).runOnUiThread(new JFmain$2$1(this, meaning, synonym, antonym));

            } else {
                JFmain.speakWithSmartVoices(fragment, "No definition found for " + word + ", in JF dictionary");
            }
        }
    }
}
