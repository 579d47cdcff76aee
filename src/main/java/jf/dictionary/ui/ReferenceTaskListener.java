/*
 * Stores the full argument set for a score result: an int code, three strings, two database
 * references and a tag. It forwards them with the completed task to one of four FirebaseUtils
 * handlers, for word connect, word search, the leaderboard or the quiz. Every handler takes the
 * same eight arguments in the same order, so kind alone chooses the target. The fields are final
 * and set once, so a listener delivers exactly the values it was built with.
 */
package jf.dictionary.ui;

import com.google.firebase.database.DatabaseReference;

/** Forwards task completions to the score handler picked by {@code kind}. */
public final class ReferenceTaskListener implements com.google.android.gms.tasks.OnCompleteListener {
    public final int kind;
    public final int code;
    public final String first;
    public final String second;
    public final String third;
    public final DatabaseReference firstRef;
    public final DatabaseReference secondRef;
    public final String tag;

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
        // 0, 1 and 2 select word connect, word search and leaderboard. Any other value goes to the
        // quiz handler.
        switch (this.kind) {
            case 0: {
                FirebaseUtils.onWordConnectScoreResult(this.code, this.first, this.second, this.third, this.firstRef, this.secondRef, this.tag, task);
                break;
            }
            case 1: {
                FirebaseUtils.onWordSearchScoreResult(this.code, this.first, this.second, this.third, this.firstRef, this.secondRef, this.tag, task);
                break;
            }
            case 2: {
                FirebaseUtils.onLeaderboardScoreResult(this.code, this.first, this.second, this.third, this.firstRef, this.secondRef, this.tag, task);
                break;
            }
            default: {
                FirebaseUtils.onQuizScoreResult(this.code, this.first, this.second, this.third, this.firstRef, this.secondRef, this.tag, task);
                break;
            }
        }
    }
}
