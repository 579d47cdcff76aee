package jf.dictionary.fragments;

import jf.dictionary.ui.ApiService;

import retrofit2.Call;

/**
 * Builds the Retrofit call for a JFmain$21 request chosen by mode.
 */
public final class JFmain21ApiCallFactory implements JFmain.ApiCallFactory {
    public final JFmain$21 owner;

    public final int mode;

    public JFmain21ApiCallFactory(JFmain$21 owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Call create(ApiService service) {
        switch (this.mode) {
            // Modes 0 to 2 pick sentence, definition retry and definition; any other value gives a
            // sentence retry.
            case 0:
                return JFmain$21.requestSentence(this.owner, service);
            case 1:
                return JFmain$21.requestEnglishDefinitionRetry(this.owner, service);
            case 2:
                return JFmain$21.requestEnglishDefinition(this.owner, service);
        }
        return JFmain$21.requestSentenceRetry(this.owner, service);
    }
}
