/*
 * Captures a username change's arguments: a string, a database reference, two more strings, the
 * callback and a tag. It passes them with the completed task to one of four FirebaseUtils
 * handlers, for the quiz, word search, player or word connect records. Each handler takes the same
 * seven arguments in the same order, so kind alone decides which record a listener reports on.
 */
package jf.dictionary.ui;

import com.google.firebase.database.DatabaseReference;

/** Forwards task completions to the username handler picked by {@code kind}. */
public final class UsernameTaskListener implements com.google.android.gms.tasks.OnCompleteListener {
    public final int kind;
    public final String first;
    public final DatabaseReference reference;
    public final String second;
    public final String third;
    public final FirebaseUtils.UsernameChangeCallback callback;
    public final String tag;

    public UsernameTaskListener(String first, DatabaseReference reference, String second, String third, FirebaseUtils.UsernameChangeCallback callback, String tag, int kind) {
        this.kind = kind;
        this.first = first;
        this.reference = reference;
        this.second = second;
        this.third = third;
        this.callback = callback;
        this.tag = tag;
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task task) {
        // 0, 1 and 2 pick quiz, word search and player. Any other value goes to the word connect
        // handler.
        switch (this.kind) {
            case 0: {
                FirebaseUtils.onQuizUsernameResult(this.first, this.reference, this.second, this.third, this.callback, this.tag, task);
                break;
            }
            case 1: {
                FirebaseUtils.onWordSearchUsernameResult(this.first, this.reference, this.second, this.third, this.callback, this.tag, task);
                break;
            }
            case 2: {
                FirebaseUtils.onPlayerUsernameResult(this.first, this.reference, this.second, this.third, this.callback, this.tag, task);
                break;
            }
            default: {
                FirebaseUtils.onWordConnectUsernameResult(this.first, this.reference, this.second, this.third, this.callback, this.tag, task);
                break;
            }
        }
    }
}
