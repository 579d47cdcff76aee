package jf.dictionary.ui;

import com.google.firebase.database.DatabaseReference;

/** Forwards task completions to the score handler picked by {@code kind}. */
public final class ReferenceTaskListener implements com.google.android.gms.tasks.OnCompleteListener {
    /**
     * 0 word connect, 1 word search, 2 leaderboard; any other value is handled as a quiz score
     * result.
     */
    public final int kind;
    public final int code;
    public final String first;
    public final String second;
    public final String third;
    public final DatabaseReference firstRef;
    public final DatabaseReference secondRef;
    public final String tag;

    /**
     * All fields pass through unchanged; only kind decides which score handler receives them.
     */
    public ReferenceTaskListener(int code, String first, String second, String third, DatabaseReference firstRef, DatabaseReference secondRef, String tag, int kind) {
        this.kind = kind;
        this.code = code;
        this.first = first;
        this.second = second;
        this.third = third;
        this.firstRef = firstRef;
        this.secondRef = secondRef;
        this.tag = tag;
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task task) {
        final String first = this.first;
        final String second = this.second;
        final String third = this.third;
        switch (this.kind) {
            case 0: {
                final DatabaseReference secondReference = this.secondRef;
                final DatabaseReference firstReference = this.firstRef;
                final String tagValue = this.tag;
                FirebaseUtils.onWordConnectScoreResult(this.code, first, second, third, firstReference, secondReference, tagValue, task);
                break;
            }
            case 1: {
                final DatabaseReference secondReference = this.secondRef;
                final DatabaseReference firstReference = this.firstRef;
                final String tagValue = this.tag;
                FirebaseUtils.onWordSearchScoreResult(this.code, first, second, third, firstReference, secondReference, tagValue, task);
                break;
            }
            case 2: {
                final DatabaseReference secondReference = this.secondRef;
                final DatabaseReference firstReference = this.firstRef;
                final String tagValue = this.tag;
                FirebaseUtils.onLeaderboardScoreResult(this.code, first, second, third, firstReference, secondReference, tagValue, task);
                break;
            }
            // Every kind other than 0, 1 or 2 ends up here, so a mistyped kind silently becomes a
            // quiz score result.
            default: {
                final DatabaseReference secondReference = this.secondRef;
                final DatabaseReference firstReference = this.firstRef;
                final String tagValue = this.tag;
                FirebaseUtils.onQuizScoreResult(this.code, first, second, third, firstReference, secondReference, tagValue, task);
                break;
            }
        }
    }
}
