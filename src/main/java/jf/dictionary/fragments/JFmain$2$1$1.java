package jf.dictionary.fragments;

import android.view.View;

/**
 * Speaker click handler that reads the word through the enclosing lookup, so it speaks the word
 * this result was built for.
 */
class JFmain$2$1$1 implements View.OnClickListener  {
    final JFmain$2$1 display;

    public JFmain$2$1$1(JFmain$2$1 display) {
        this.display = display;
    }

    @Override
    public void onClick(View v) {
        JFmain$2 lookup = display.lookup;
        // Speaks the looked-up word, not the current searchbox text, which the user may have
        // edited since.
        JFmain.speakWithSmartVoices(lookup.fragment, lookup.word);
    }
}
