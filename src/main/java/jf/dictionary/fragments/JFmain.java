package jf.dictionary.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import com.github.ivbaranov.mfb.MaterialFavoriteButton;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jf.dictionary.R;
import jf.dictionary.adapter.Favorite;
import jf.dictionary.adapter.FavoritesHandler;
import jf.dictionary.adapter.JFdb;
import jf.dictionary.ui.TTSHelper;
import jf.dictionary.ui.Theme;

/**
 * Home screen: the search box with suggestions from the headwords, and the result card of a
 * look-up (meaning, synonyms, antonyms, favorite star and speaker).
 */
public class JFmain extends Fragment {

    private static final int REQUEST_SPEECH = 100;

    View homeScrollView;
    View cardView;
    View aiButtonLayout;
    View cvExample;
    View speaker;
    TextView mean;
    TextView synonymView;
    TextView antonymView;
    MaterialFavoriteButton favorite;
    AutoCompleteTextView searchbox;
    String shareSubject;
    String shareMessage;

    private View headerLogo;
    private View generateDialogFragment;
    private SharedPreferences prefs;
    private boolean pendingLiveFetch;
    private String clickedLabelWord;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        prefs = requireContext().getSharedPreferences("jf_settings", Context.MODE_PRIVATE);
        headerLogo = view.findViewById(R.id.header_logo);
        homeScrollView = view.findViewById(R.id.home_scroll);
        cardView = view.findViewById(R.id.result_card);
        aiButtonLayout = view.findViewById(R.id.ai_button_layout);
        cvExample = view.findViewById(R.id.cv_example);
        speaker = view.findViewById(R.id.speaker);
        mean = view.findViewById(R.id.mean);
        synonymView = view.findViewById(R.id.synonym);
        antonymView = view.findViewById(R.id.antonym);
        favorite = view.findViewById(R.id.favorite);
        searchbox = view.findViewById(R.id.searchbox);

        view.findViewById(R.id.search_button).setOnClickListener(new JFmainClickRouter(this, 0));
        view.findViewById(R.id.clear_button).setOnClickListener(new JFmainClickRouter(this, 1));
        view.findViewById(R.id.mic_button).setOnClickListener(new JFmainClickRouter(this, 2));
        view.findViewById(R.id.menu_button).setOnClickListener(new JFmainClickRouter(this, 3));
        favorite.setOnClickListener(v -> onFavoriteClick());

        searchbox.setOnItemClickListener((parent, item, position, id) ->
                search(parent.getItemAtPosition(position).toString()));
        searchbox.setOnEditorActionListener(this::onEditorAction);
        TTSHelper.getInstance(requireContext());
        new Thread(this::loadSuggestions).start();
        return view;
    }

    /** Shows a word passed in by the activity (from History, a widget or another screen). */
    public void showWord(String word) {
        if (searchbox != null) {
            search(word);
        }
    }

    /** Looks the word up in the background; the result or a spoken "not found" follows. */
    public void search(String word) {
        String query = word == null ? "" : word.trim();
        if (query.isEmpty()) {
            return;
        }
        searchbox.dismissDropDown();
        new Thread(new JFmain$2(this, query)).start();
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
            search(v.getText().toString());
            return true;
        }
        return false;
    }

    private void loadSuggestions() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        List<String> words = new ArrayList<>();
        try (Cursor cursor = JFdb.getInstance(activity).getDatabase()
                .rawQuery("SELECT thu FROM jfdictionary ORDER BY thu ASC", null)) {
            while (cursor.moveToNext()) {
                words.add(cursor.getString(0));
            }
        }
        activity.runOnUiThread(() -> {
            if (isAdded()) {
                searchbox.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_dropdown_item_1line, words));
            }
        });
    }

    private void onFavoriteClick() {
        if (shareSubject == null) {
            return;
        }
        FavoritesHandler db = new FavoritesHandler(requireContext());
        if (db.checkExist(shareSubject, shareMessage)) {
            favorite.setFavorite(false, true);
            db.deleteFavorite(new Favorite(shareSubject, shareMessage));
            Toast.makeText(requireContext(), getString(R.string.word_removed_from_favorites, shareSubject), Toast.LENGTH_SHORT).show();
        } else {
            favorite.setFavorite(true, true);
            db.addFavorite(new Favorite(shareSubject, shareMessage));
            Toast.makeText(requireContext(), getString(R.string.word_added, shareSubject), Toast.LENGTH_SHORT).show();
        }
        db.close();
    }

    /**
     * Wraps each whole-word, case-insensitive occurrence of the word in bold, after the bold
     * headword.
     */
    public void setBoldWordInDefinition(TextView entry, String word, String definition) {
        if (word == null || definition == null || word.isEmpty() || definition.isEmpty()) {
            entry.setText(definition);
            return;
        }
        Matcher matcher = Pattern.compile("\\b" + Pattern.quote(word) + "\\b", Pattern.CASE_INSENSITIVE)
                .matcher(definition);
        StringBuffer updatedText = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(updatedText, Matcher.quoteReplacement("<b>" + matcher.group() + "</b>"));
        }
        matcher.appendTail(updatedText);
        entry.setText(HtmlCompat.fromHtml("<b>" + word + "</b> : " + updatedText,
                HtmlCompat.FROM_HTML_MODE_LEGACY));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SPEECH && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && !results.isEmpty()) {
                new JFmainTextRunnable(this, results.get(0), 0).run();
            }
        }
    }

    // ── Members called by the JFmain$… classes and the routers ──

    static Activity getHostActivity(JFmain fragment) {
        return fragment.requireActivity();
    }

    static void speakWithSmartVoices(JFmain fragment, String text) {
        TTSHelper.getInstance(fragment.requireContext()).speak(text);
    }

    static void hideHeaderLogo(JFmain fragment) {
        if (fragment.headerLogo != null) {
            fragment.headerLogo.setVisibility(View.GONE);
        }
    }

    static View getGenerateDialogFragment(JFmain fragment) {
        return fragment.generateDialogFragment;
    }

    static String getFontToDisplay(JFmain fragment) {
        return fragment.prefs.getString("font_name", "VNT Times");
    }

    static int getFontSize(JFmain fragment) {
        return fragment.prefs.getInt("font_size", 22);
    }

    static void synWordAnim(JFmain fragment, String words, TextView view, String label) {
        showWordList(fragment, words, view, label);
    }

    static void antWordAnim(JFmain fragment, String words, TextView view, String label) {
        showWordList(fragment, words, view, label);
    }

    private static void showWordList(JFmain fragment, String words, TextView view, String label) {
        view.setText(HtmlCompat.fromHtml("<b>" + label + "</b> " + words, HtmlCompat.FROM_HTML_MODE_LEGACY));
        view.startAnimation(AnimationUtils.loadAnimation(fragment.requireContext(), R.anim.fade_in));
    }

    static void setPendingLiveFetch(JFmain fragment, boolean pending) {
        fragment.pendingLiveFetch = pending;
    }

    static void setClickedLabelWord(JFmain fragment, String word) {
        fragment.clickedLabelWord = word;
    }

    static void loadWordExtras(JFmain fragment, String word) {
        // The AI example and definition of the word are fetched from the AI buttons on demand.
        fragment.cvExample.setVisibility(View.GONE);
    }

    static void onSearchClick(JFmain fragment, View view) {
        fragment.search(fragment.searchbox.getText().toString());
    }

    static void onClearClick(JFmain fragment, View view) {
        fragment.searchbox.setText("");
        fragment.cardView.setVisibility(View.GONE);
        fragment.aiButtonLayout.setVisibility(View.GONE);
        fragment.cvExample.setVisibility(View.GONE);
        fragment.homeScrollView.setVisibility(View.VISIBLE);
        if (fragment.headerLogo != null) {
            fragment.headerLogo.setVisibility(View.VISIBLE);
        }
    }

    static void onMicClick(JFmain fragment, View view) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, fragment.getString(R.string.speak_now));
        try {
            fragment.startActivityForResult(intent, REQUEST_SPEECH);
        } catch (ActivityNotFoundException e) {
            displayMessage(fragment, fragment.getString(R.string.speech_not_supported));
        }
    }

    static void onMenuClick(JFmain fragment, View view) {
        fragment.startActivity(new Intent(fragment.requireContext(), Theme.class));
    }

    static void displayResult(JFmain fragment, String text) {
        fragment.searchbox.setText(text);
        fragment.search(text);
    }

    static void displayMessage(JFmain fragment, String text) {
        Toast.makeText(fragment.requireContext(), text, Toast.LENGTH_SHORT).show();
    }
}
