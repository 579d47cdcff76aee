/*
 * Turns a fixed mode number into one of four request calls on JFmain.AiTextCallback, so one
 * factory class can stand in for every request variant; the owner and mode are set once at
 * construction, and create passes the owner and the given ApiService straight to the chosen static
 * request method.
 */
package jf.dictionary.fragments;

import jf.dictionary.ui.ApiService;

import retrofit2.Call;

/**
 * Builds the Retrofit call for a JFmain.AiTextCallback request chosen by mode.
 */
public final class JFmainAiTextApiCallFactory implements JFmain.ApiCallFactory {
    /**
     * Passed as the first argument to whichever request method is chosen and not read anywhere
     * else.
     */
    public final JFmain.AiTextCallback owner;

    public final int mode;

    public JFmainAiTextApiCallFactory(JFmain.AiTextCallback owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Call create(ApiService service) {
        switch (this.mode) {
            // Modes 0 to 2 pick sentence, definition retry and definition; any other value gives a
            // sentence retry.
            case 0:
                return JFmain.AiTextCallback.requestSentence(this.owner, service);
            case 1:
                return JFmain.AiTextCallback.requestEnglishDefinitionRetry(this.owner, service);
            case 2:
                return JFmain.AiTextCallback.requestEnglishDefinition(this.owner, service);
        }
        return JFmain.AiTextCallback.requestSentenceRetry(this.owner, service);
    }
}
