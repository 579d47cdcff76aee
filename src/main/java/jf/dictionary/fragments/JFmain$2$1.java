package jf.dictionary.fragments;

import android.text.Html;
import android.view.View;

import jf.dictionary.adapter.FavoritesHandler;
import jf.dictionary.adapter.History;
import jf.dictionary.adapter.HistoryHandler;
import jf.dictionary.ui.FontCache;
import jf.dictionary.ui.Utils;

// shows a word found in the local dictionary
class JFmain$2$1 implements Runnable {
    /**
     * Runs on the UI thread with one row already read from the database; synonym and antonym may
     * be null.
     */
    final JFmain$2 lookup;
    final String meaning;
    final String synonym;
    final String antonym;

    public JFmain$2$1(JFmain$2 lookup, String meaning, String synonym, String antonym) {
        this.lookup = lookup;
        this.meaning = meaning;
        this.synonym = synonym;
        this.antonym = antonym;
    }

    @Override
    public void run() {
        JFmain fragment = lookup.fragment;
        String word = lookup.word;

        // hide the vocabulary logo and ai outer layout
        if(fragment.homeScrollView != null)
            fragment.homeScrollView.setVisibility(View.GONE);
        // Switch from the home screen to the result card before filling it.
        JFmain.hideHeaderLogo(fragment);
        if (JFmain.getGenerateDialogFragment(fragment) != null)
            JFmain.getGenerateDialogFragment(fragment).setVisibility(View.VISIBLE);

        fragment.cardView.setVisibility(View.VISIBLE);
        fragment.aiButtonLayout.setVisibility(View.VISIBLE);
        fragment.cvExample.setVisibility(View.GONE);

        // for favorite mean/ word
        fragment.shareSubject = word;
        // shareSubject and shareMessage are also the key for the favorite check below, so they
        // must be set first.
        fragment.shareMessage = meaning;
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
        fragment.speaker.setOnClickListener(new JFmain$2$1$1(this));

        String fontToDisplay = JFmain.getFontToDisplay(fragment);
        if(fontToDisplay.equalsIgnoreCase("VNT Times")){
            FontCache.applyVNTtimes(fragment.mean, fragment.requireContext());
        }else {
            FontCache.applyVNTarial(fragment.mean, fragment.requireContext());
        }

        // apply font size
        int fontSize = JFmain.getFontSize(fragment);
        Utils.updateFontSize(fragment.mean, fontSize);

        // The bold headword is set first; setBoldWordInDefinition then combines it with the
        // meaning.
        fragment.mean.setText(Html.fromHtml("<b>" + word + "</b>"));
        fragment.setBoldWordInDefinition(fragment.mean, word, meaning);

        // A null column hides the row entirely rather than showing an empty label.
        if(synonym != null) {
            JFmain.synWordAnim(fragment, synonym, fragment.synonymView, fragment.getString(2131886545));
            fragment.synonymView.setVisibility(View.VISIBLE);
        } else {
            fragment.synonymView.setVisibility(View.GONE);
        }
        if(antonym != null) {
            JFmain.antWordAnim(fragment, antonym, fragment.antonymView, fragment.getString(2131886144));
            fragment.antonymView.setVisibility(View.VISIBLE);
        } else {
            fragment.antonymView.setVisibility(View.GONE);
        }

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

        final String englishWord = word;
        JFmain.setClickedLabelWord(fragment, englishWord);
        // Extra word data loads last, after the main card is already visible.
        JFmain.loadWordExtras(fragment, englishWord);
    }
}
