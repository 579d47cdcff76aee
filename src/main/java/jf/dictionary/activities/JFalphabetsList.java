/*
 * Lists dictionary words matching a pattern passed in the launching intent, lets the user filter
 * them by typing, and opens a word's full entry in JFwordDetail on tap. GetSearchResults reads the
 * "get_id" extra, turns it into a LIKE pattern and loads the id and word of each match in
 * alphabetical order. The theme is read from saved settings before the activity is created, and a
 * tapped row is looked up again by id to fetch its definition, synonym and antonym.
 */
package jf.dictionary.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

import jf.dictionary.R;
import jf.dictionary.adapter.JFdb;
import jf.dictionary.adapter.MyCustomBaseAdapter;
import jf.dictionary.adapter.SearchResults;
import jf.dictionary.ui.EdgeToEdge;
import jf.dictionary.ui.FontCache;
import jf.dictionary.ui.ListViewAnimator;
import jf.dictionary.ui.Utils;

public class JFalphabetsList extends BaseDrawerActivity {
    ListView lv;
    MyCustomBaseAdapter adapter;
    EditText editsearch;
    String getID;
    private int isDarkTheme;
    private JFdb jdb;

    /**
     * Requires intent extras; without any, requireNonNull throws. A missing "get_id" value gives a
     * null pattern and an empty list, so no query runs and the list is empty.
     */
    private ArrayList<SearchResults> GetSearchResults() {
        Bundle bundle = getIntent().getExtras();
        Objects.requireNonNull(bundle);
        getID = bundle.getString("get_id");

        ArrayList<SearchResults> srchResults = new ArrayList<>();
        String pattern = likePattern(getID);
        if (pattern == null) {
            return srchResults;
        }
        SQLiteDatabase db = JFdb.getInstance(this).getDatabase();
        // The pattern is bound as a parameter, so % and _ wildcards in it still match while quotes
        // need no escaping; only id and word are filled in each result.
        try (Cursor cursor = db.rawQuery("SELECT id, thu FROM jfdictionary WHERE thu LIKE ? ORDER by thu ASC", new String[]{pattern})) {
            while (cursor != null && cursor.moveToNext()) {
                SearchResults sr = new SearchResults();
                sr.setId(cursor.getInt(0));
                sr.setWord(cursor.getString(1));
                srchResults.add(sr);
            }
        }
        return srchResults;
    }

    /**
     * Strips one pair of surrounding single quotes and turns doubled quotes back into single ones,
     * undoing SQL literal quoting so the value can be bound. Examples: "'a%'" becomes "a%" and
     * "'it''s'" becomes "it's"; null, a value shorter than 2 characters, or one without quotes at
     * both ends is returned unchanged.
     */
    private static String likePattern(String value) {
        if (value != null && value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
            return value.substring(1, value.length() - 1).replace("''", "'");
        }
        return value;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The preference must be read before setTheme, and both must happen before super.onCreate
        // and setContentView so the layout inflates with the chosen theme; a stored value of 1
        // picks JFtheme, anything else Jftheme.
        readPreference();

        if (isDarkTheme == 1) {
            setTheme(R.style.JFtheme);
        } else {
            setTheme(R.style.Jftheme);
        }

        EdgeToEdge.enable(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jfalphabethslist);
        lv = findViewById(R.id.listView1);
        
        Toolbar toolbar = findViewById(R.id.toolbar);
        EdgeToEdge.padStatus(toolbar);
        EdgeToEdge.padNav(lv);
        Utils.applyCustomThemeColors(this, toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.activity_jf_alphabets);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        editsearch = findViewById(R.id.search);
        FontCache.applyFontAwesome(editsearch,this);

        ArrayList<SearchResults> results = GetSearchResults();
        adapter = new MyCustomBaseAdapter(this, results);
        lv.setAdapter(adapter);

        Random random = new Random();
        int randomIndex = random.nextInt(5);
        ListViewAnimator.applyAnimationByIndex(lv, adapter, randomIndex);

        lv.setOnItemClickListener(new jf.dictionary.activities.DrawerItemClickListener(this, 1));

        // Each text change lowercases the whole field with the device locale and passes it to the
        // adapter's filter; the other two watcher hooks do nothing.
        editsearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
                adapter.filter(text);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { /* Empty */ }

            public void onTextChanged(CharSequence s, int start, int before, int count) { /* Empty */ }
        });

        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        };
        this.getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * Static forwarder giving code outside this class a way to open a word's details.
     */
    public static void onWordItemClick(JFalphabetsList aThis, AdapterView<?> parent, View view, int position, long id) {
        aThis.openWordDetail(parent, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Re-queries the tapped row by its id for word, definition, synonym and antonym and starts
     * JFwordDetail with them; if no row matches, all four extras are null. Unlike the history
     * screen, this activity is not finished, so back returns to the list.
     */
    private void openWordDetail(AdapterView<?> parent, View view, int position, long id) {
        Intent myIntent;
        SearchResults tempObj = (SearchResults) lv.getItemAtPosition(position);
        jdb = JFdb.getInstance(this);
        SQLiteDatabase db = jdb.getDatabase();
        String thu1 = null, hrilhfiahna = null, synonym = null, antonym = null;
        String QUERY = "SELECT thu, hrilhfiahna, synonym, antonym FROM jfdictionary WHERE id = ?";

        try (Cursor cursor = db.rawQuery(QUERY, new String[]{String.valueOf(tempObj.getId())})) {
            if (cursor != null && cursor.moveToFirst()) {
                thu1 = cursor.getString(0);
                hrilhfiahna = cursor.getString(1);
                synonym = cursor.isNull(2) ? null : cursor.getString(2);
                antonym = cursor.isNull(3) ? null : cursor.getString(3);
            }
        }

        myIntent = new Intent(this, JFwordDetail.class);
        myIntent.putExtra("WORD_THU", thu1);
        myIntent.putExtra("WORD_DEFINITION", hrilhfiahna);
        myIntent.putExtra("WORD_SYNONYM", synonym);
        myIntent.putExtra("WORD_ANTONYM", antonym);
        startActivity(myIntent);
    }

    // Read Settings
    private void readPreference() {
        // Reads the theme index from the private "jf_settings" preferences, defaulting to 0 when
        // nothing is stored.
        SharedPreferences settings = getSharedPreferences("jf_settings", Context.MODE_PRIVATE);
        isDarkTheme = settings.getInt("theme", 0);
    }
}
