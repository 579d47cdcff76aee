/*
 * Runs the dictionary home screen. A typed, spoken or suggested word is trimmed and looked up on a
 * worker thread by WordLookup, which hands the row to LookupResultDisplay on the UI thread; that
 * class fills the result card, records history and sets the favorite star. The shown word and
 * meaning stay in shareSubject and shareMessage, which the favorite toggle, AI requests, share
 * intent and clipboard all read. Each display then calls callAiApi, and AiTextCallback either
 * types out a highlighted sentence or shows a bulleted definition, offering a retry on failure.
 * The top searches section comes from a ViewStub, is shown first from HTML cached in preferences
 * and is refreshed by SearchStatsCallback.
 */
package jf.dictionary.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.ivbaranov.mfb.MaterialFavoriteButton;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jf.dictionary.R;
import jf.dictionary.adapter.Favorite;
import jf.dictionary.adapter.FavoritesHandler;
import jf.dictionary.adapter.History;
import jf.dictionary.adapter.HistoryHandler;
import jf.dictionary.adapter.JFdb;
import jf.dictionary.ui.ApiResponse;
import jf.dictionary.ui.ApiService;
import jf.dictionary.ui.FontCache;
import jf.dictionary.ui.Quote;
import jf.dictionary.ui.QuotesDbHelper;
import jf.dictionary.ui.SearchStatItem;
import jf.dictionary.ui.SearchStatsResponse;
import jf.dictionary.ui.ServerUrl;
import jf.dictionary.ui.TTSHelper;
import jf.dictionary.ui.Theme;
import jf.dictionary.ui.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Home screen: the search box with suggestions from the headwords, and the result card of a
 * look-up (meaning, synonyms, antonyms, favorite star and speaker), the AI example sentence or
 * English definition of the word, the top AI searches and a random quote when it opens.
 */
public class JFmain extends Fragment {

    /**
     * Request code for the speech recognizer activity; onActivityResult acts only on results
     * carrying it.
     */
    private static final int REQUEST_SPEECH = 100;
    /**
     * Base address handed to ServerUrl.of each time a Retrofit service is built.
     */
    private static final String AI_BASE_URL = "https://ai-api.example/";

    /** Makes the AI request of a card: an example sentence or an English definition. */
    interface ApiCallFactory {
        /**
         * Lets callAiApi build the service first and then ask the caller which request to make on
         * it, so one method serves both the sentence and the definition.
         */
        Call create(ApiService service);
    }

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
    /**
     * The word on the result card, set by LookupResultDisplay and null until the first lookup. The
     * favorite toggle, AI requests, share intent, clipboard label and highlighting all read it.
     */
    String shareSubject;
    /**
     * The meaning shown with shareSubject; together they form the favorite key.
     */
    String shareMessage;
    TextView example;
    /**
     * The last generated sentence, kept so a tap on the example card can speak it.
     */
    String finalExample;
    View cardRetry;
    View retryButton;
    FlexboxLayout topAiSearchesFlexbox;
    FlexboxLayout topAiSearches7dFlexbox;

    private View headerLogo;
    private View topAiSearchesLayout;
    private ShimmerFrameLayout progressBar;
    /**
     * Main-thread handler for deferred UI work. The typing effect also posts on it and clears all
     * its pending posts when it starts.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View generateDialogFragment;
    private SharedPreferences prefs;
    private boolean pendingLiveFetch;
    private String clickedLabelWord;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // Must be set before the clicks, onResume and the stub code read settings.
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
        example = view.findViewById(R.id.example);
        cardRetry = view.findViewById(R.id.card_retry);
        retryButton = view.findViewById(R.id.retry_button);
        progressBar = view.findViewById(R.id.ai_progress);

        // Each button gets the same router type, built with this fragment and a different number.
        view.findViewById(R.id.search_button).setOnClickListener(new JFmainClickRouter(this, 0));
        view.findViewById(R.id.clear_button).setOnClickListener(new JFmainClickRouter(this, 1));
        view.findViewById(R.id.mic_button).setOnClickListener(new JFmainClickRouter(this, 2));
        view.findViewById(R.id.menu_button).setOnClickListener(new JFmainClickRouter(this, 3));
        // The star flips with its animation inside onFavoriteClick, and the database change
        // follows there.
        favorite.setOnClickListener(v -> onFavoriteClick());
        // Both AI buttons read shareSubject when clicked, so they act on the word currently on the
        // card.
        view.findViewById(R.id.ai_example_button).setOnClickListener(v -> callAiApi(this,
                service -> service.generateSentence(shareSubject, null, "YOUR_API_KEY"), true));
        view.findViewById(R.id.ai_definition_button).setOnClickListener(v -> callAiApi(this,
                service -> service.getEnglishDefinition(shareSubject, "YOUR_API_KEY"), false));
        ImageView share = view.findViewById(R.id.ai_share);
        share.setOnClickListener(new FragmentClickRouter(this, share, 1));

        // Picking a suggestion searches it at once, without the search key.
        searchbox.setOnItemClickListener((parent, item, position, id) ->
                search(parent.getItemAtPosition(position).toString()));
        searchbox.setOnEditorActionListener(this::onEditorAction);
        TTSHelper.getInstance(requireContext());
        // The headword query runs off the main thread; loadSuggestions posts the adapter back to
        // the UI.
        new Thread(this::loadSuggestions).start();
        // random_quote defaults to 1, so the quote shows unless it is turned off. The post runs it
        // only after this view has been returned.
        if (prefs.getInt("random_quote", 1) == 1) {
            handler.post(new JFmainDeferredRunnable(this, 1));
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        requireActivity().setTitle(R.string.app_name);
        // The top AI searches are inflated the first time they are on; the setting hides them after.
        boolean showTopSearches = prefs.getInt("top_ai_searches", 1) == 1;
        // findViewById finds the stub only until it is inflated, since inflation replaces it in
        // the layout. After that, the inflated layout is toggled instead.
        ViewStub stub = requireView().findViewById(R.id.top_ai_searches_stub);
        // If the setting is off before the first inflation, nothing is inflated or shown. Turning
        // it off later only hides the section; it is not refreshed.
        if (showTopSearches && stub != null) {
            handler.post(new FragmentRunnableRouter(this, stub, 0));
        } else if (topAiSearchesLayout != null) {
            topAiSearchesLayout.setVisibility(showTopSearches ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows a word passed in by the activity (from History, a widget or another screen). */
    public void showWord(String word) {
        // Before onCreateView the search box is null, so a word passed that early is dropped.
        if (searchbox != null) {
            search(word);
        }
    }

    /** Looks the word up in the background; the result or a spoken "not found" follows. */
    public void search(String word) {
        // Null and blank input both stop here. For example, " tea " is searched as "tea".
        String query = word == null ? "" : word.trim();
        if (query.isEmpty()) {
            return;
        }
        // The drop-down is closed first so the suggestions do not cover the card.
        searchbox.dismissDropDown();
        // Every search starts its own thread, so two quick searches may display in the order they
        // finish.
        new Thread(new WordLookup(this, query)).start();
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Both the search and done keys run the search; returning true consumes the action.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
            search(v.getText().toString());
            return true;
        }
        return false;
    }

    private void loadSuggestions() {
        Activity activity = getActivity();
        // The fragment may be detached by the time this thread runs; then nothing loads.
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
            // The view may be gone by the time the list is ready, so only an attached fragment
            // gets the adapter.
            if (isAdded()) {
                searchbox.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_dropdown_item_1line, words));
            }
        });
    }

    private void onFavoriteClick() {
        // Before any lookup there is no word to store.
        if (shareSubject == null) {
            return;
        }
        FavoritesHandler db = new FavoritesHandler(requireContext());
        // Word and meaning together form the key, so the same word with another meaning is a
        // separate favorite.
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
        // With a missing word or meaning, only the plain meaning is set. This replaces the bold
        // headword set before this call.
        if (word == null || definition == null || word.isEmpty() || definition.isEmpty()) {
            entry.setText(definition);
            return;
        }
        // Pattern.quote keeps dots or brackets in the word literal, and \b matches whole words
        // only. For example, word "tea" with "Tea or teapot" gives "<b>tea</b> : <b>Tea</b> or
        // teapot".
        Matcher matcher = Pattern.compile("\\b" + Pattern.quote(word) + "\\b", Pattern.CASE_INSENSITIVE)
                .matcher(definition);
        StringBuffer updatedText = new StringBuffer();
        while (matcher.find()) {
            // quoteReplacement stops a $ or backslash in the matched text from being read as a
            // group reference.
            matcher.appendReplacement(updatedText, Matcher.quoteReplacement("<b>" + matcher.group() + "</b>"));
        }
        matcher.appendTail(updatedText);
        entry.setText(HtmlCompat.fromHtml("<b>" + word + "</b> : " + updatedText,
                HtmlCompat.FROM_HTML_MODE_LEGACY));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed recognition and other request codes are ignored.
        if (requestCode == REQUEST_SPEECH && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && !results.isEmpty()) {
                // Only the first, most likely result is used, and the runnable runs at once on
                // this thread.
                new JFmainTextRunnable(this, results.get(0), 0).run();
            }
        }
    }

    // ── Members called by the nested classes and the routers ──

    static Activity getHostActivity(JFmain fragment) {
        // requireActivity throws IllegalStateException when the fragment has no activity.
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
        // VNT Times is the default. Any other stored name selects VNT arial in the lookup display.
        return fragment.prefs.getString("font_name", "VNT Times");
    }

    static int getFontSize(JFmain fragment) {
        // Text size for the meaning, 22 unless the user set another.
        return fragment.prefs.getInt("font_size", 22);
    }

    /**
     * Synonyms and antonyms share showWordList: the label in bold, then the words, parsed as HTML.
     */
    static void synWordAnim(JFmain fragment, String words, TextView view, String label) {
        showWordList(fragment, words, view, label);
    }

    static void antWordAnim(JFmain fragment, String words, TextView view, String label) {
        showWordList(fragment, words, view, label);
    }

    private static void showWordList(JFmain fragment, String words, TextView view, String label) {
        // Each call replaces the text and replays the fade-in, so every lookup animates the row
        // again.
        view.setText(HtmlCompat.fromHtml("<b>" + label + "</b> " + words, HtmlCompat.FROM_HTML_MODE_LEGACY));
        view.startAnimation(AnimationUtils.loadAnimation(fragment.requireContext(), R.anim.fade_in));
    }

    static void setPendingLiveFetch(JFmain fragment, boolean pending) {
        fragment.pendingLiveFetch = pending;
    }

    static void setClickedLabelWord(JFmain fragment, String word) {
        fragment.clickedLabelWord = word;
    }

    /**
     * Every displayed lookup starts an AI request for its word in highlight mode.
     */
    static void loadWordExtras(JFmain fragment, String word) {
        // The AI example sentence comes first; the AI buttons ask for another or the definition.
        callAiApi(fragment, service -> service.generateSentence(word, null, "YOUR_API_KEY"), true);
    }

    /**
     * A fresh Retrofit and service are built on every call; nothing is kept between requests.
     */
    private static ApiService apiService(JFmain fragment) {
        // Callbacks arrive on the main thread, as Retrofit delivers them on Android.
        return new Retrofit.Builder()
                .baseUrl(ServerUrl.of(AI_BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(ContextCompat.getMainExecutor(fragment.requireContext()))
                .build()
                .create(ApiService.class);
    }

    /** Asks the AI for the card's text; the shimmer shows until AiTextCallback fills the card or offers a retry. */
    static void callAiApi(JFmain fragment, ApiCallFactory factory, boolean highlightText) {
        // Hides any earlier example, retry card and buttons, so only the shimmer shows while
        // waiting.
        fragment.cardRetry.setVisibility(View.GONE);
        fragment.cvExample.setVisibility(View.GONE);
        fragment.aiButtonLayout.setVisibility(View.GONE);
        fragment.progressBar.setVisibility(View.VISIBLE);
        fragment.progressBar.startShimmer();
        // The request is asynchronous: this method returns at once and AiTextCallback handles
        // either outcome. highlightText tells the callback which display mode to use.
        factory.create(apiService(fragment)).enqueue(new AiTextCallback(fragment, highlightText));
    }

    static ShimmerFrameLayout getProgressBar(JFmain fragment) {
        return fragment.progressBar;
    }

    static SharedPreferences getPrefs(JFmain fragment) {
        return fragment.prefs;
    }

    static Handler getHandler(JFmain fragment) {
        return fragment.handler;
    }

    /** Bolds and colours each whole-word, case-insensitive occurrence of the word in the text. */
    static String highlightPrompt(String text, String word) {
        // Null text comes back as null; an empty or null word leaves the text unchanged.
        if (text == null || word == null || word.isEmpty()) {
            return text;
        }
        // $1 reuses the matched text, so its case is kept. For example, "Tea is hot" with word
        // "tea" gives "<b><font color='#E91E63'>Tea</font></b> is hot".
        return text.replaceAll("(?i)\\b(" + Pattern.quote(word) + ")\\b", "<b><font color='#E91E63'>$1</font></b>");
    }

    /** One bullet a line of the definition. */
    static String formatHtmlList(String text) {
        StringBuilder html = new StringBuilder();
        // Blank lines are dropped, and each kept line is trimmed and HTML-escaped. For example,
        // "a<b\n\nc" gives "&#8226; a&lt;b<br>&#8226; c<br>".
        for (String line : text.split("\n")) {
            if (!line.trim().isEmpty()) {
                html.append("&#8226; ").append(TextUtils.htmlEncode(line.trim())).append("<br>");
            }
        }
        return html.toString();
    }

    /** One link a word, most searched first, as the server sends them. */
    static String buildHtmlFromSearches(JFmain fragment, List<SearchStatItem> items) {
        // Items keep the server's order, and each link is followed by a space.
        StringBuilder html = new StringBuilder();
        for (SearchStatItem item : items) {
            // The word is escaped before it goes into both the href and the label, so a quote in
            // it cannot end the attribute.
            String word = TextUtils.htmlEncode(item.getWord());
            html.append("<a href=\"").append(word).append("\">")
                    .append(fragment.getString(R.string.top_ai_search_item, word, item.getCount()))
                    .append("</a> ");
        }
        return html.toString();
    }

    /** Puts one chip a link of the HTML in the flexbox; a tap looks its word up. */
    static void populateFlexbox(JFmain fragment, String html, FlexboxLayout flexbox) {
        // Old chips are removed first, so refilling never duplicates them; an empty string leaves
        // the box empty.
        flexbox.removeAllViews();
        Spanned spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
        // Each link becomes one chip. Its label is the link's text, and a tap sends the href word
        // to displayResult.
        for (URLSpan link : spanned.getSpans(0, spanned.length(), URLSpan.class)) {
            TextView chip = (TextView) fragment.getLayoutInflater().inflate(R.layout.item_top_ai_search, flexbox, false);
            chip.setText(spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)));
            chip.setOnClickListener(v -> displayResult(fragment, link.getURL()));
            flexbox.addView(chip);
        }
    }

    static void speakExample(JFmain fragment, String text) {
        TTSHelper.getInstance(fragment.requireContext()).speak(text);
    }

    static void copyToClipboard(JFmain fragment, CharSequence text) {
        ClipboardManager clipboard = (ClipboardManager) fragment.requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is the current word.
        clipboard.setPrimaryClip(ClipData.newPlainText(fragment.shareSubject, text));
        Toast.makeText(fragment.requireContext(), R.string.ai_copied, Toast.LENGTH_SHORT).show();
    }

    /** Shares the AI card's text, titled by the share image's description. */
    static void onImageClick(JFmain fragment, ImageView image, View view) {
        // Shares the text now in the example card, including any speaker symbol added after
        // typing.
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, fragment.shareSubject);
        send.putExtra(Intent.EXTRA_TEXT, fragment.example.getText().toString());
        // The chooser title comes from the share icon's content description.
        fragment.startActivity(Intent.createChooser(send, image.getContentDescription()));
    }

    /** Inflates the top AI searches, fills them from the cache and asks the server for fresh ones. */
    static void inflateStub(JFmain fragment, ViewStub stub) {
        // ViewStub.inflate may run only once; afterwards the stub is no longer in the layout.
        fragment.topAiSearchesLayout = stub.inflate();
        fragment.topAiSearchesFlexbox = fragment.topAiSearchesLayout.findViewById(R.id.top_ai_searches_flexbox);
        fragment.topAiSearches7dFlexbox = fragment.topAiSearchesLayout.findViewById(R.id.top_ai_searches_7d_flexbox);
        // HTML cached from the last changed response shows at once, before the network answers; an
        // empty cache gives an empty box.
        populateFlexbox(fragment, fragment.prefs.getString("top_ai_searches_cache", ""), fragment.topAiSearchesFlexbox);
        populateFlexbox(fragment, fragment.prefs.getString("top_ai_searches_7d_cache", ""), fragment.topAiSearches7dFlexbox);
        // SearchStatsCallback replaces the chips only where the fresh HTML differs from these
        // caches.
        apiService(fragment).getSearchStats().enqueue(new SearchStatsCallback(fragment));
    }

    /** The random quote of the home screen, from the quotes database, in the quote dialog. */
    static void runDeferred(JFmain fragment) {
        // Without a quote, no dialog opens.
        Quote quote = QuotesDbHelper.getInstance(fragment.requireContext()).getRandomQuote();
        if (quote == null) {
            return;
        }
        // Inflated without a parent, since the dialog supplies its own window.
        View dialogView = fragment.getLayoutInflater().inflate(R.layout.dialog_quote_info, null);
        ((TextView) dialogView.findViewById(R.id.tvDialogTitle)).setText(R.string.quote_title);
        ((TextView) dialogView.findViewById(R.id.tvDialogQuote)).setText(quote.getQuote());
        TextView attribution = dialogView.findViewById(R.id.tvDialogAttribution);
        // Without an author, the attribution keeps the layout's own text.
        if (quote.getAuthor() != null) {
            attribution.setText("— " + quote.getAuthor());
        }
        // The shared dialog layout's message and cancel button are hidden, leaving the title,
        // quote, attribution and one dismiss button.
        dialogView.findViewById(R.id.tvDialogMessage).setVisibility(View.GONE);
        dialogView.findViewById(R.id.btnDialogCancel).setVisibility(View.GONE);
        AlertDialog dialog = new AlertDialog.Builder(fragment.requireContext()).setView(dialogView).create();
        // A transparent window lets the layout's own background show.
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogView.findViewById(R.id.btnDialogDismiss).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    static void onSearchClick(JFmain fragment, View view) {
        fragment.search(fragment.searchbox.getText().toString());
    }

    static void onClearClick(JFmain fragment, View view) {
        // Returns to the home state: clears the box, hides the card, AI section and shimmer, then
        // shows the home content and logo.
        fragment.searchbox.setText("");
        fragment.cardView.setVisibility(View.GONE);
        fragment.aiButtonLayout.setVisibility(View.GONE);
        fragment.cvExample.setVisibility(View.GONE);
        fragment.cardRetry.setVisibility(View.GONE);
        fragment.progressBar.setVisibility(View.GONE);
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
            // The recognized text comes back to onActivityResult under REQUEST_SPEECH.
            fragment.startActivityForResult(intent, REQUEST_SPEECH);
        } catch (ActivityNotFoundException e) {
            // On a device with no speech recognizer activity, the user gets a short toast instead
            // of a crash.
            displayMessage(fragment, fragment.getString(R.string.speech_not_supported));
        }
    }

    static void onMenuClick(JFmain fragment, View view) {
        fragment.startActivity(new Intent(fragment.requireContext(), Theme.class));
    }

    static void displayResult(JFmain fragment, String text) {
        // Setting the text first shows the tapped word in the box before the lookup finishes.
        fragment.searchbox.setText(text);
        fragment.search(text);
    }

    static void displayMessage(JFmain fragment, String text) {
        Toast.makeText(fragment.requireContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Background lookup of one word; case-insensitive match, only the first row is used.
     */
    static class WordLookup implements Runnable {

        /**
         * The fragment and the trimmed query; the display and the speaker listener read both
         * through this object.
         */
        final JFmain fragment;
        final String word;

        public WordLookup(JFmain fragment, String word) {
            this.fragment = fragment;
            this.word = word;
        }
        @Override
        public void run() {
            // SQLite's LOWER folds only ASCII letters by default, so "TEA" finds "Tea", but case
            // differences in other letters still miss.
            String query = "SELECT thu, hrilhfiahna, synonym, antonym FROM jfdictionary WHERE LOWER(thu) = LOWER(?)";

            // try-with-resources closes the cursor even if reading a column throws.
            try (Cursor cursor = JFdb.getInstance(JFmain.getHostActivity(fragment))
                    .getDatabase()
                    .rawQuery(query, new String[]{word})) {

                if (cursor != null && cursor.moveToFirst()) {
                    // getString returns null for a NULL meaning, and the card then shows no
                    // meaning.
                    String meaning = cursor.getString(1);
                    // isNull check keeps SQL NULL as Java null so the display can hide empty sections.
                    String synonym = !cursor.isNull(2) ? cursor.getString(2) : null;
                    String antonym = !cursor.isNull(3) ? cursor.getString(3) : null;

                    // Views may only be touched on the UI thread, so display is handed off there.
                    JFmain.getHostActivity(fragment).runOnUiThread(new LookupResultDisplay(this, meaning, synonym, antonym));

                } else {
                    // A miss is only spoken, from this worker thread; the card and history stay as
                    // they were.
                    JFmain.speakWithSmartVoices(fragment, "No definition found for " + word + ", in JF dictionary");
                }
            }
        }
    }

    // shows a word found in the local dictionary
    static class LookupResultDisplay implements Runnable {
        /**
         * Runs on the UI thread with one row already read from the database; synonym and antonym may
         * be null.
         */
        final WordLookup lookup;
        /**
         * Values read on the worker thread, passed here so the UI thread needs no cursor.
         */
        final String meaning;
        final String synonym;
        final String antonym;

        public LookupResultDisplay(WordLookup lookup, String meaning, String synonym, String antonym) {
            this.lookup = lookup;
            this.meaning = meaning;
            this.synonym = synonym;
            this.antonym = antonym;
        }

        @Override
        public void run() {
            // The word comes from the lookup, not the database. It is the trimmed query as typed,
            // so typing "TEA" shows and records "TEA".
            JFmain fragment = lookup.fragment;
            String word = lookup.word;

            // hide the vocabulary logo and ai outer layout
            if(fragment.homeScrollView != null)
                fragment.homeScrollView.setVisibility(View.GONE);
            // Switch from the home screen to the result card before filling it.
            JFmain.hideHeaderLogo(fragment);
            if (JFmain.getGenerateDialogFragment(fragment) != null)
                JFmain.getGenerateDialogFragment(fragment).setVisibility(View.VISIBLE);

            // The card and AI buttons show now; the example card stays hidden until a response
            // reveals it.
            fragment.cardView.setVisibility(View.VISIBLE);
            fragment.aiButtonLayout.setVisibility(View.VISIBLE);
            fragment.cvExample.setVisibility(View.GONE);

            // for favorite mean/ word
            fragment.shareSubject = word;
            // shareSubject and shareMessage are also the key for the favorite check below, so they
            // must be set first.
            fragment.shareMessage = meaning;
            // Opened on the UI thread for this one lookup.
            FavoritesHandler favoritesHandler = new FavoritesHandler(JFmain.getHostActivity(fragment));
            boolean isFavorite = favoritesHandler.checkExist(fragment.shareSubject, fragment.shareMessage);
            // false: the star is set without its animation.
            fragment.favorite.setFavorite(isFavorite, false);
            // Handler is closed right after the single check so no connection stays open.
            favoritesHandler.close();

            // Setting the text moves the cursor, which is why the selection is reset to the end
            // further down.
            fragment.searchbox.setText(word); // word shown instead of select text

            // speaker button speaks the current word
            fragment.speaker.setOnClickListener(new SpeakerClickListener(this));

            String fontToDisplay = JFmain.getFontToDisplay(fragment);
            // Any font name other than VNT Times, in any case, selects VNT arial.
            if(fontToDisplay.equalsIgnoreCase("VNT Times")){
                FontCache.applyVNTtimes(fragment.mean, fragment.requireContext());
            }else {
                FontCache.applyVNTarial(fragment.mean, fragment.requireContext());
            }

            // apply font size
            int fontSize = JFmain.getFontSize(fragment);
            // The size applies to the meaning only; synonym and antonym keep their layout size.
            Utils.updateFontSize(fragment.mean, fontSize);

            // The bold headword is set first; setBoldWordInDefinition then combines it with the
            // meaning.
            fragment.mean.setText(Html.fromHtml("<b>" + word + "</b>"));
            fragment.setBoldWordInDefinition(fragment.mean, word, meaning);

            // A null column hides the row entirely rather than showing an empty label.
            if(synonym != null) {
                // The label comes from string resources and is shown bold before the words.
                JFmain.synWordAnim(fragment, synonym, fragment.synonymView, fragment.getString(R.string.synonym_label));
                fragment.synonymView.setVisibility(View.VISIBLE);
            } else {
                fragment.synonymView.setVisibility(View.GONE);
            }
            if(antonym != null) {
                JFmain.antWordAnim(fragment, antonym, fragment.antonymView, fragment.getString(R.string.antonym_label));
                fragment.antonymView.setVisibility(View.VISIBLE);
            } else {
                fragment.antonymView.setVisibility(View.GONE);
            }

            // History stores the word as typed, with its meaning.
            HistoryHandler histHandler = new HistoryHandler(JFmain.getHostActivity(fragment));
            // Every displayed lookup is recorded in history, including repeated words.
            histHandler.addHistory(new History(word, meaning));
            histHandler.close();

            // cursor at end
            int textLength = fragment.searchbox.getText().length();
            fragment.searchbox.setSelection(textLength, textLength);

            // dismiss pop-up drop down
            JFmain.setPendingLiveFetch(fragment, false);
            fragment.searchbox.dismissDropDown();

            JFmain.setClickedLabelWord(fragment, word);
            // Extra word data loads last, after the main card is already visible.
            JFmain.loadWordExtras(fragment, word);
        }
    }

    /**
     * Speaker click handler that reads the word through the enclosing lookup, so it speaks the word
     * this result was built for.
     */
    static class SpeakerClickListener implements View.OnClickListener  {
        final LookupResultDisplay display;

        public SpeakerClickListener(LookupResultDisplay display) {
            this.display = display;
        }

        @Override
        public void onClick(View v) {
            WordLookup lookup = display.lookup;
            // Speaks the looked-up word, not the current searchbox text, which the user may have
            // edited since.
            JFmain.speakWithSmartVoices(lookup.fragment, lookup.word);
        }
    }

    /**
     * Retrofit callback for search stats; refreshes the 24h and 7-day top-search flexboxes only when
     * the rendered HTML differs from the cached copy.
     */
    static class SearchStatsCallback implements Callback<SearchStatsResponse> {
        final JFmain fragment;

        public SearchStatsCallback(JFmain fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onResponse(Call<SearchStatsResponse> call,
                               Response<SearchStatsResponse> response) {

            // Drop the result if the fragment is detached or its view is gone, since the flexbox
            // cannot be filled then.
            if (!fragment.isAdded() || fragment.topAiSearchesFlexbox == null) return;

            // body() is null for error responses, so the success and null checks together guard
            // the data.
            SearchStatsResponse data = response.body();
            if (!response.isSuccessful() || data == null) return; // fail silently — keep last-seen content

            // ── Last 24 hours ─────────────────────────────────────────────────
            if (data.getTop24h() != null && !data.getTop24h().isEmpty()) {
                // Built only for a non-empty list; an empty or missing list leaves the old chips
                // and cache in place.
                String builtHtml = JFmain.buildHtmlFromSearches(fragment, data.getTop24h());
                String prevHtml  = JFmain.getPrefs(fragment).getString("top_ai_searches_cache", "");
                // Comparing against the cached HTML skips a needless re-render when the stats have not
                // changed; an empty cache never matches a non-empty list.
                if (!builtHtml.equals(prevHtml)) {
                    // The cache is written before the chips change, so the next inflateStub shows
                    // this version at once.
                    JFmain.getPrefs(fragment).edit().putString("top_ai_searches_cache", builtHtml).apply();
                    // The callback thread is not guaranteed to be the UI thread, so the view update is
                    // posted there.
                    JFmain.getHostActivity(fragment).runOnUiThread(new JFmainSearchStatsTextRunnable(this, builtHtml, 0));
                }
                // if identical: do nothing
            }

            // ── Last 7 days ───────────────────────────────────────────────────
            // Same silent, keep-last-seen behaviour as the 24h section.
            if (data.getTop7d() != null && !data.getTop7d().isEmpty() && fragment.topAiSearches7dFlexbox != null) {
                // The 7-day section needs its own null check on its flexbox because the 21 guard
                // covers only the 24h one.
                String builtHtml = JFmain.buildHtmlFromSearches(fragment, data.getTop7d());
                String prevHtml  = JFmain.getPrefs(fragment).getString("top_ai_searches_7d_cache", "");
                if (!builtHtml.equals(prevHtml)) {
                    // Separate cache key, so the two sections never overwrite each other's saved HTML.
                    JFmain.getPrefs(fragment).edit().putString("top_ai_searches_7d_cache", builtHtml).apply();
                    JFmain.getHostActivity(fragment).runOnUiThread(new JFmainSearchStatsTextRunnable(this, builtHtml, 1));
                }
                // if identical: do nothing
            }
        }

        /**
         * Refills the 24h box from fresh HTML, reading the flexbox field when it runs.
         */
        static void updateTop24hFlexbox(SearchStatsCallback owner, String builtHtml) {
            JFmain.populateFlexbox(owner.fragment, builtHtml, owner.fragment.topAiSearchesFlexbox);
        }

        /**
         * Refills the 7-day box from fresh HTML, reading the flexbox field when it runs.
         */
        static void updateTop7dFlexbox(SearchStatsCallback owner, String builtHtml) {
            JFmain.populateFlexbox(owner.fragment, builtHtml, owner.fragment.topAiSearches7dFlexbox);
        }

        @Override
        public void onFailure(Call<SearchStatsResponse> call, Throwable t) {
            // keep-last-seen strategy: leave the flexbox untouched, showing whatever
            // was cached last.
        }
    }

    /**
     * Callback for AI text; highlightText picks example-sentence mode over definition-list mode, and
     * each mode has its own retry.
     */
    static class AiTextCallback implements Callback<ApiResponse> {
        final JFmain fragment;
        final boolean highlightText;

        public AiTextCallback(JFmain fragment, boolean highlightText) {
            this.fragment = fragment;
            this.highlightText = highlightText;
        }

        @Override
        public void onResponse(Call<ApiResponse> call,
                               Response<ApiResponse> response) {

            if (response.isSuccessful() && response.body() != null) {

                // Read once; each mode builds one Spanned from it, which the copy and animation
                // steps share.
                String generatedText = response.body().getGeneratedText();
                Spanned spannedText;

                // True means sentence mode: the word is coloured, and a tap on the card is wired
                // to speech.
                if (highlightText) {

                    // 🔥 Highlight example
                    spannedText = Html.fromHtml(
                            JFmain.highlightPrompt(generatedText, fragment.shareSubject)
                    );

                    // Kept so a tap on the card speaks the generated sentence.
                    fragment.finalExample = generatedText;

                    // Replaces any click handler left on the card by the other mode.
                    fragment.cvExample.setOnClickListener(new JFmainAiTextClickRouter(this, 1));

                } else {

                    // 🔥 Plain example mode
                    fragment.cvExample.setOnClickListener(null);

                    // Each line becomes a bullet. The text is escaped, so tags from the server
                    // show as text and are not rendered.
                    spannedText = Html.fromHtml(JFmain.formatHtmlList(generatedText));

                    // Plain mode sets text here; highlight mode fills it later through the typing
                    // effect.
                    fragment.example.setText(spannedText);
                }

                // ✅ Allow copy for both cases
                fragment.cvExample.setOnLongClickListener(v ->
                        onExampleLongClick(spannedText, v)
                );

                // Animate after layout stabilizes
                JFmain.getProgressBar(fragment).post(() -> {
                    startExampleAnimation(highlightText, spannedText);
                });

            } else {
                // The bar is hidden and the shimmer stopped; the retry card takes the place of the
                // waiting state.
                JFmain.getProgressBar(fragment).setVisibility(View.GONE);
                JFmain.getProgressBar(fragment).stopShimmer();
                response.code();
                fragment.cardRetry.setVisibility(View.VISIBLE);
                if (highlightText) {
                    // Retry repeats the same request kind that failed.
                    fragment.retryButton.setOnClickListener(new JFmainAiTextClickRouter(this, 2));
                } else {
                    fragment.retryButton.setOnClickListener(new JFmainAiTextClickRouter(this, 3));
                }
            }
        }

        @Override
        public void onFailure(Call<ApiResponse> call, Throwable t) {
            // A network or parsing failure ends like an error response: shimmer off and retry card
            // shown.
            JFmain.getProgressBar(fragment).setVisibility(View.GONE);
            JFmain.getProgressBar(fragment).stopShimmer();
            fragment.cardRetry.setVisibility(View.VISIBLE);

            if (highlightText) {
                fragment.retryButton.setOnClickListener(new JFmainAiTextClickRouter(this, 4));
            } else {
                fragment.retryButton.setOnClickListener(new JFmainAiTextClickRouter(this, 0));
            }
        }

        static void onExampleClick(AiTextCallback owner, View v) {
            // finalExample was set by the same response that attached this click.
            JFmain.speakExample(owner.fragment, owner.fragment.finalExample);
        }

        private boolean onExampleLongClick(Spanned spanned, View v) {
            JFmain.copyToClipboard(fragment, spanned);
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
        private void startExampleAnimation(boolean highlightText, Spanned spannedText) {
            // Shrinks the bar from full size to nothing around its centre: both scales go from 1
            // to 0 over 250 ms.
            Animation scale = new ScaleAnimation(
                    1f, 0f,
                    1f, 0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
            );

            scale.setDuration(250);
            // fillAfter false returns the bar to full size, so it shows normally next time.
            scale.setFillAfter(false);

            // The listener holds the mode and the text, so the reveal can choose typing or direct
            // display.
            scale.setAnimationListener(new ExampleRevealListener(this, highlightText, spannedText));

            JFmain.getProgressBar(fragment).startAnimation(scale);
        }

        private void showFullText(String text, Runnable onComplete) {

            // A speaker symbol is appended to the final text only, as a cue that the card can be
            // tapped to speak.
            String finalText = text + " \uD83D\uDD0A";

            // Highlighting runs again on the text with the symbol, so the colouring stays.
            fragment.example.setText(Html.fromHtml(
                    JFmain.highlightPrompt(finalText, fragment.shareSubject)
            ));

            // onComplete may be null; then only the text is updated.
            if (onComplete != null) {
                onComplete.run();
            }
        }
        /**
         * Draws the first index+1 characters; after the last one it shows the full text 20 ms later.
         */
        private void typeNextCharacter(String text, int index, Runnable onComplete) {

            String partialText = text.substring(0, index + 1);

            fragment.example.setText(Html.fromHtml(
                    JFmain.highlightPrompt(partialText, fragment.shareSubject)
            ));

            // Only the final step calls onComplete, so the buttons fade in once.
            if (index == text.length() - 1) {
                JFmain.getHandler(fragment).postDelayed(
                        () -> showFullText(partialText, onComplete),
                        20
                );
            }
        }
        /**
         * One delayed post per character on the fragment's handler. The final step shows the full
         * text and runs onComplete.
         */
        void typeTextEffect(Spanned spannedText, Runnable onComplete) {

            // Start with empty text
            fragment.example.setText("");

            // toString drops the HTML spans, so plain text is typed and the colouring is rebuilt
            // at each step.
            String fullText = spannedText.toString();

            // Clears posts from any previous typing run so two texts never interleave.
            JFmain.getHandler(fragment).removeCallbacksAndMessages(null);

            // The null token clears every pending post on the shared handler, not only earlier
            // typing steps. With empty text no step is posted, so onComplete never runs.
            for (int i = 0; i < fullText.length(); i++) {
                final int index = i;

                // One post per character, 20 ms apart; e.g. 50 characters finish after about 1 second.
                JFmain.getHandler(fragment).postDelayed(
                        () -> typeNextCharacter(fullText, index, onComplete),
                        index * 20L // typing speed
                );
            }
        }

        // 🔁 Retry button clicks
        static void onSentenceRetryClick(AiTextCallback owner, View v) {
            // Each retry builds its request through a call factory and keeps the mode flag of the
            // failed request: true for a sentence, false for a definition.
            JFmain.callAiApi(owner.fragment, new JFmainAiTextApiCallFactory(owner, 0), true);
        }

        static void onDefinitionRetryClick(AiTextCallback owner, View v) {
            JFmain.callAiApi(owner.fragment, new JFmainAiTextApiCallFactory(owner, 2), false);
        }

        static void onHighlightRetryFailureClick(AiTextCallback owner, View v) {
            JFmain.callAiApi(owner.fragment, new JFmainAiTextApiCallFactory(owner, 3), true);
        }

        static void onRetryFailureClick(AiTextCallback owner, View v) {
            JFmain.callAiApi(owner.fragment, new JFmainAiTextApiCallFactory(owner, 1), false);
        }

        /**
         * These builders read shareSubject when called, so a retry asks about the word now on the
         * card.
         */
        static Call<ApiResponse> requestSentence(AiTextCallback owner, ApiService service) {
            return service.generateSentence(owner.fragment.shareSubject, null, "YOUR_API_KEY");
        }

        static Call<ApiResponse> requestEnglishDefinitionRetry(AiTextCallback owner, ApiService service) {
            return service.getEnglishDefinition(owner.fragment.shareSubject, "YOUR_API_KEY");
        }

        static Call<ApiResponse> requestEnglishDefinition(AiTextCallback owner, ApiService service) {
            return service.getEnglishDefinition(owner.fragment.shareSubject, "YOUR_API_KEY");
        }

        static Call<ApiResponse> requestSentenceRetry(AiTextCallback owner, ApiService service) {
            return service.generateSentence(owner.fragment.shareSubject, null, "YOUR_API_KEY");
        }
    }

    /**
     * Runs when the progress bar shrink ends: reveals the example card, then the AI buttons.
     */
    static class ExampleRevealListener implements Animation.AnimationListener {
        final AiTextCallback callback;
        final boolean highlightText;
        final Spanned spannedText;

        public ExampleRevealListener(AiTextCallback callback, boolean highlightText, Spanned spannedText) {
            this.callback = callback;
            this.highlightText = highlightText;
            this.spannedText = spannedText;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        static void fadeInAiButtons(ExampleRevealListener listener) {

            listener.callback.fragment.aiButtonLayout.setVisibility(View.VISIBLE);

            // Shared fade-in for the buttons, used after typing finishes.
            Animation fadeIn = AnimationUtils.loadAnimation(JFmain.getHostActivity(listener.callback.fragment), R.anim.fade_in);
            fadeIn.setDuration(300);
            listener.callback.fragment.aiButtonLayout.startAnimation(fadeIn);
        }
        @Override
        public void onAnimationEnd(Animation animation) {

            JFmain.getProgressBar(callback.fragment).setVisibility(View.GONE);
            // The bar is hidden before the example card expands, so the two never overlap.
            JFmain.getProgressBar(callback.fragment).stopShimmer();

            // Expand animation
            callback.fragment.cvExample.setVisibility(View.VISIBLE);

            // The example card fades in over 200 ms as it appears.
            Animation expand = AnimationUtils.loadAnimation(JFmain.getHostActivity(callback.fragment), R.anim.fade_in) ;
            expand.setDuration(200);
            callback.fragment.cvExample.startAnimation(expand);

            // In highlight mode the buttons appear only after the last character is typed; otherwise
            // they fade in at once.
            if (highlightText) {
                // Type text effect; after typing completes, fade in buttons
                callback.typeTextEffect(spannedText, new JFmainDeferredRunnable(this, 0));

            } else {
                // No typing effect, directly show buttons
                callback.fragment.aiButtonLayout.setVisibility(View.VISIBLE);

                // In definition mode the buttons fade in over 300 ms, right after the card.
                Animation btnFadeIn = AnimationUtils.loadAnimation(JFmain.getHostActivity(callback.fragment), R.anim.fade_in);
                btnFadeIn.setDuration(300);
                callback.fragment.aiButtonLayout.startAnimation(btnFadeIn);
            }
        }
        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
