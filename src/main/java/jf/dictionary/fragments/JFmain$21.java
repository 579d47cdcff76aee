package jf.dictionary.fragments;

import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import jf.dictionary.ui.ApiResponse;
import jf.dictionary.ui.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for AI text; highlightText picks example-sentence mode over definition-list mode, and
 * each mode has its own retry.
 */
class JFmain$21 implements Callback<ApiResponse> {
    final JFmain fragment;
    final boolean highlightText;

    public JFmain$21(JFmain fragment, boolean highlightText) {
        this.fragment = fragment;
        this.highlightText = highlightText;
    }

    @Override
    public void onResponse(Call<ApiResponse> call,
                           Response<ApiResponse> response) {

        if (response.isSuccessful() && response.body() != null) {

            String generatedText = response.body().getGeneratedText();
            Spanned spannedText;

            if (highlightText) {

                // 🔥 Highlight example
                spannedText = Html.fromHtml(
                        JFmain.highlightPrompt(generatedText, fragment.shareSubject)
                );

                // Kept so a tap on the card speaks the generated sentence.
                fragment.finalExample = generatedText;

                fragment.cvExample.setOnClickListener(new JFmain21ClickRouter(this, 1));

            } else {

                // 🔥 Plain example mode
                fragment.cvExample.setOnClickListener(null);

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
            JFmain.getProgressBar(fragment).setVisibility(View.GONE);
            JFmain.getProgressBar(fragment).stopShimmer();
            response.code();
            fragment.cardRetry.setVisibility(View.VISIBLE);
            if (highlightText) {
                // Retry repeats the same request kind that failed.
                fragment.retryButton.setOnClickListener(new JFmain21ClickRouter(this, 2));
            } else {
                fragment.retryButton.setOnClickListener(new JFmain21ClickRouter(this, 3));
            }
        }
    }

    @Override
    public void onFailure(Call<ApiResponse> call, Throwable t) {
        JFmain.getProgressBar(fragment).setVisibility(View.GONE);
        JFmain.getProgressBar(fragment).stopShimmer();
        fragment.cardRetry.setVisibility(View.VISIBLE);

        if (highlightText) {
            fragment.retryButton.setOnClickListener(new JFmain21ClickRouter(this, 4));
        } else {
            fragment.retryButton.setOnClickListener(new JFmain21ClickRouter(this, 0));
        }
    }

    static void onExampleClick(JFmain$21 owner, View v) {
        JFmain.speakExample(owner.fragment, owner.fragment.finalExample);
    }

    private boolean onExampleLongClick(Spanned spanned, View v) {
        JFmain.copyToClipboard(fragment, spanned);
        return true;
    }
    private void startExampleAnimation(boolean highlightText, Spanned spannedText) {
        Animation scale = new ScaleAnimation(
                1f, 0f,
                1f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );

        scale.setDuration(250);
        // fillAfter false returns the bar to full size, so it shows normally next time.
        scale.setFillAfter(false);

        scale.setAnimationListener(new JFmain$21$1(this, highlightText, spannedText));

        JFmain.getProgressBar(fragment).startAnimation(scale);
    }

    private void showFullText(String text, Runnable onComplete) {

        // A speaker symbol is appended to the final text only, as a cue that the card can be
        // tapped to speak.
        String finalText = text + " \uD83D\uDD0A";

        fragment.example.setText(Html.fromHtml(
                JFmain.highlightPrompt(finalText, fragment.shareSubject)
        ));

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
    void typeTextEffect(Spanned spannedText, Runnable onComplete) {

        // Start with empty text
        fragment.example.setText("");

        String fullText = spannedText.toString();

        // Clears posts from any previous typing run so two texts never interleave.
        JFmain.getHandler(fragment).removeCallbacksAndMessages(null);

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
    static void onSentenceRetryClick(JFmain$21 owner, View v) {
        JFmain.callAiApi(owner.fragment, new JFmain21ApiCallFactory(owner, 0), true);
    }

    static void onDefinitionRetryClick(JFmain$21 owner, View v) {
        JFmain.callAiApi(owner.fragment, new JFmain21ApiCallFactory(owner, 2), false);
    }

    static void onHighlightRetryFailureClick(JFmain$21 owner, View v) {
        JFmain.callAiApi(owner.fragment, new JFmain21ApiCallFactory(owner, 3), true);
    }

    static void onRetryFailureClick(JFmain$21 owner, View v) {
        JFmain.callAiApi(owner.fragment, new JFmain21ApiCallFactory(owner, 1), false);
    }

    static Call<ApiResponse> requestSentence(JFmain$21 owner, ApiService service) {
        return service.generateSentence(owner.fragment.shareSubject, null, "YOUR_API_KEY");
    }

    static Call<ApiResponse> requestEnglishDefinitionRetry(JFmain$21 owner, ApiService service) {
        return service.getEnglishDefinition(owner.fragment.shareSubject, "YOUR_API_KEY");
    }

    static Call<ApiResponse> requestEnglishDefinition(JFmain$21 owner, ApiService service) {
        return service.getEnglishDefinition(owner.fragment.shareSubject, "YOUR_API_KEY");
    }

    static Call<ApiResponse> requestSentenceRetry(JFmain$21 owner, ApiService service) {
        return service.generateSentence(owner.fragment.shareSubject, null, "YOUR_API_KEY");
    }
}
