/*
 * Builds the word detail screen from the intent extras in onCreate. The theme is set before
 * super.onCreate. The meaning is shown with the headword in bold, and the synonym and antonym rows
 * are either filled or hidden. Button clicks go to listener objects, which call the public static
 * bridges; these forward to the private handlers for favourites, copying, sharing and speech. The
 * AudioManager and the TTSHelper from onCreate are shared by onSpeak and the volume keys, and the
 * helper is stopped in onDestroy. Back and the Up arrow both close the screen with the same fade.
 */
package jf.dictionary.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.text.HtmlCompat;

import com.github.ivbaranov.mfb.MaterialFavoriteButton;
import com.google.android.material.button.MaterialButton;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jf.dictionary.R;
import jf.dictionary.adapter.Favorite;
import jf.dictionary.adapter.FavoritesHandler;
import jf.dictionary.ui.EdgeToEdge;
import jf.dictionary.ui.FontCache;
import jf.dictionary.ui.TTSHelper;
import jf.dictionary.ui.Utils;

/**
 * One dictionary word opened from the alphabet list: the meaning with the word in bold, synonyms
 * and antonyms when the entry has them, a favourite star, and copy, share and speak buttons.
 * Extras: WORD_THU, WORD_DEFINITION, WORD_SYNONYM, WORD_ANTONYM (any may be null).
 */
public class JFwordDetail extends AppCompatActivity {
    /**
     * Fetched once in onCreate. onSpeak reads the ringer mode and media volume from it, and
     * onKeyDown changes the media stream through it.
     */
    private AudioManager audio;
    private TTSHelper ttsHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setTheme has to run before super.onCreate and setContentView so that the layout is
        // inflated with the chosen theme. The same prefs are read again further down for the font.
        SharedPreferences prefs = getSharedPreferences("jf_settings", Context.MODE_PRIVATE);
        // Same theme pair as the alphabet list this screen is opened from.
        if (prefs.getInt("theme", 0) == 1) {
            setTheme(R.style.JFtheme);
        } else {
            setTheme(R.style.Jftheme);
        }
        EdgeToEdge.enable(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jfworddetail);
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The engine starts now so that it is ready by the time the speak button is pressed.
        ttsHelper = TTSHelper.getInstance(this);

        Intent intent = getIntent();
        // A missing headword or meaning becomes an empty string, because both are trimmed, joined
        // and pattern-matched below. Synonym and antonym stay nullable, since showList treats null
        // as "hide the row".
        String thu = nonNull(intent.getStringExtra("WORD_THU"));
        String definition = nonNull(intent.getStringExtra("WORD_DEFINITION"));
        String synonym = intent.getStringExtra("WORD_SYNONYM");
        String antonym = intent.getStringExtra("WORD_ANTONYM");

        Toolbar toolbar = findViewById(R.id.toolbar);
        EdgeToEdge.padStatus(toolbar);
        EdgeToEdge.padNav(findViewById(R.id.word_scroll));
        Utils.applyCustomThemeColors(this, toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(thu);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // These defaults apply when the settings never stored a value: size 22 and the VNT Times
        // face.
        int fontSize = prefs.getInt("font_size", 22);
        String fontName = prefs.getString("font_name", "VNT Times");

        TextView thuView = findViewById(R.id.word_thu);
        thuView.setText(thu);

        TextView definitionView = findViewById(R.id.word_definition);
        applyFont(definitionView, fontName, fontSize);
        setBoldWordInDefinition(definitionView, thu, definition);

        showList(findViewById(R.id.synonym_row), findViewById(R.id.word_synonym), synonym, fontName, fontSize);
        showList(findViewById(R.id.antonym_row), findViewById(R.id.word_antonym), antonym, fontName, fontSize);

        // The star shows whether this exact word and meaning are kept; no animation on first show.
        MaterialFavoriteButton favButton = findViewById(R.id.favButton);
        FavoritesHandler db = new FavoritesHandler(this);
        // The headword is trimmed for the lookup, matching the trimmed title that onToggleFavorite
        // stores; the meaning is passed unchanged. The handler is closed right after this single
        // query.
        favButton.setFavorite(db.checkExist(thu.trim(), definition), false);
        db.close();
        favButton.setOnClickListener(new FavoriteButtonClickListener(this, thu, definition, favButton, 2));

        // Copy and share take the whole entry, speak only the headword.
        String entry = thu + " : " + definition;
        MaterialButton copyBtn = findViewById(R.id.copy_btn);
        copyBtn.setOnClickListener(new WordDetailClickListener(this, entry, 0));
        MaterialButton shareBtn = findViewById(R.id.share_btn);
        shareBtn.setOnClickListener(new WordDetailClickListener(this, entry, 1));
        MaterialButton speakBtn = findViewById(R.id.speak_btn);
        speakBtn.setOnClickListener(new WordDetailClickListener(this, thu, 2));

        // This callback and the Up arrow both finish with a fade instead of the default
        // transition.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Any font name other than "VNT Times" (in any letter case) falls back to the Arial face. The
     * size is applied after the typeface.
     */
    private void applyFont(TextView view, String fontName, int fontSize) {
        if ("VNT Times".equalsIgnoreCase(fontName)) {
            FontCache.applyVNTtimes(view, this);
        } else {
            FontCache.applyVNTarial(view, this);
        }
        Utils.updateFontSize(view, fontSize);
    }

    /**
     * Shows a comma-separated synonym or antonym list as "a, b, c"; a null or blank list hides
     * its row.
     */
    private void showList(View row, TextView view, String list, String fontName, int fontSize) {
        // A list of only spaces is hidden here. A list of only commas and spaces, such as " , ,",
        // passes this test but builds empty text, and the last line hides it.
        if (list == null || list.trim().isEmpty()) {
            row.setVisibility(View.GONE);
            return;
        }
        StringBuilder text = new StringBuilder();
        // Example: "good , kind,,fine " becomes "good, kind, fine". Empty pieces from doubled
        // commas are skipped, and the separator goes only between kept items.
        for (String part : list.split(",")) {
            String item = part.trim();
            if (item.isEmpty()) continue;
            if (text.length() > 0) text.append(", ");
            text.append(item);
        }
        view.setText(text);
        applyFont(view, fontName, fontSize);
        row.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Wraps each whole-word, case-insensitive occurrence of the word in the meaning in bold. The
     * meaning is HTML-escaped first so that its own text is never read as markup.
     */
    private void setBoldWordInDefinition(TextView view, String word, String definition) {
        // With an empty word the pattern would be just two word boundaries and would match all
        // over the meaning, so plain text is shown and no HTML conversion happens.
        if (word.isEmpty() || definition.isEmpty()) {
            view.setText(definition);
            return;
        }
        // The word is escaped the same way as the meaning, so a word containing &, < or > still
        // matches its escaped form. It is also quoted, so regex characters in it are taken
        // literally. Newlines become <br> because fromHtml folds raw line breaks into spaces.
        // Example: word "ka" with meaning "Ka kal.\nka" gives "<b>Ka</b> kal.<br><b>ka</b>", and
        // each match keeps its own case.
        Matcher matcher = Pattern.compile("\\b" + Pattern.quote(TextUtils.htmlEncode(word)) + "\\b", Pattern.CASE_INSENSITIVE)
                .matcher(TextUtils.htmlEncode(definition).replace("\n", "<br>"));
        StringBuffer html = new StringBuffer();
        while (matcher.find()) {
            // quoteReplacement stops a $ or a backslash in the matched text, such as the
            // dictionary's backslash letter, from being read as a group reference.
            matcher.appendReplacement(html, Matcher.quoteReplacement("<b>" + matcher.group() + "</b>"));
        }
        matcher.appendTail(html);
        view.setText(HtmlCompat.fromHtml(html.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY));
    }

    /**
     * The trimmed title is used for both the lookup and the stored Favorite, so it maps to the
     * same row that onCreate checked. Unlike the first show, the star animates here.
     */
    private void onToggleFavorite(String word, String definition, MaterialFavoriteButton button, View view) {
        FavoritesHandler db = new FavoritesHandler(this);
        String title = word.trim();
        // The stored favourite, not the star, decides: a kept word is removed, any other is kept.
        if (db.checkExist(title, definition)) {
            db.deleteFavorite(new Favorite(title, definition));
            button.setFavorite(false, true);
            Toast.makeText(this, getString(R.string.word_removed_from_favorites, title), Toast.LENGTH_SHORT).show();
        } else {
            db.addFavorite(new Favorite(title, definition));
            button.setFavorite(true, true);
            Toast.makeText(this, getString(R.string.word_added, title), Toast.LENGTH_SHORT).show();
        }
        db.close();
    }

    private void onCopy(String text, View view) {
        // The dictionary writes the letter "ṭ" as a backslash.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("Copy", text.replace("\\", "\u1E6D")));
        Toast.makeText(this, R.string.copy_to_clipboard, Toast.LENGTH_SHORT).show();
    }

    private void onShare(String text, View view) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // Uses the same backslash-to-ṭ swap as copying, so the shared text reads correctly outside
        // the dictionary font.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, text.replace("\\", "\u1E6D"));
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_using)));
    }

    private void onSpeak(String word, View view) {
        // Silent ringer, muted or too quiet media volume (under 30% of the maximum) give a toast.
        if (audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            Toast.makeText(this, R.string.sound_off_no_readout, Toast.LENGTH_SHORT).show();
            return;
        }
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The threshold is 30% of the media maximum, rounded up, with a minimum of 1. Example: a
        // maximum of 15 gives ceil(4.5) = 5, so volumes 1 to 4 get the low-volume toast; a maximum
        // of 2 gives ceil(0.6) = 1, so only 0 is refused.
        int minVolume = (int) Math.max(1, Math.ceil(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.3f));
        // Zero is tested first because it is also below minVolume, but it needs the sound-off
        // message instead.
        if (volume == 0) {
            Toast.makeText(this, R.string.sound_off_no_readout, Toast.LENGTH_SHORT).show();
        } else if (volume < minVolume) {
            Toast.makeText(this, R.string.sound_low_no_readout, Toast.LENGTH_SHORT).show();
        } else if (ttsHelper.isReady()) {
            ttsHelper.speak(word);
        } else {
            // When the engine is not ready, reinitialize is requested and this press speaks
            // nothing; the user must press again.
            ttsHelper.reinitialize(this);
            Toast.makeText(this, R.string.no_tts, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static bridges let the shared listener classes reach the private handlers.
     */
    public static void toggleFavorite(JFwordDetail detail, String word, String definition, MaterialFavoriteButton button, View view) {
        detail.onToggleFavorite(word, definition, button, view);
    }

    public static void copyWord(JFwordDetail detail, String text, View view) {
        detail.onCopy(text, view);
    }

    public static void shareWord(JFwordDetail detail, String text, View view) {
        detail.onShare(text, view);
    }

    public static void speakWord(JFwordDetail detail, String word, View view) {
        detail.onSpeak(word, view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys change the media volume the word is read out at.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Returning true consumes the key, so the system does not also adjust its default
                // stream. FLAG_SHOW_UI brings up the volume panel.
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow behaves exactly like the back callback.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // ttsHelper is still null if onCreate never reached the line that assigns it.
        if (ttsHelper != null) ttsHelper.stop();
        super.onDestroy();
    }
}
