/*
 * Routes a deletion error message to one of twelve static FirebaseUtils failure handlers, picked
 * by mode, together with the flags, keys and callback captured at construction. Modes 0 to 5 call
 * the weekly, monthly and all-time handlers as alternating plain and Quiz pairs. Modes 6 to 8 call
 * the Wordsearch handlers and 9 onward the Wordconnect ones.
 */
package jf.dictionary.ui;

/*
 * Error callback for player data deletion steps, dispatched by mode.
 */
public final class DeletePlayerDataErrorListener implements FirebaseUtils.DeleteErrorCallback {
    /**
     * Unlike the completion listener, it carries no ids or indexes, so the failure handlers get
     * only flags, keys, callback and message. The arrays are stored by reference and shared with
     * any other listener built over them.
     */
    public final boolean[] flags;
    public final String[] keys;
    public final FirebaseUtils.DeletePlayerDataCallback callback;
    public final int mode;

    /**
     * Parameters must match the mode's handler family; the constructor itself accepts any int.
     */
    public DeletePlayerDataErrorListener(boolean[] flags, String[] keys, FirebaseUtils.DeletePlayerDataCallback callback, int mode) {
        this.flags = flags;
        this.keys = keys;
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    public final void onError(String errorMessage) {
        // Mode 11 and every value outside 0 to 10 fall through to
        // onWordconnectAlltimeDeleteFailed, so an out-of-range mode is treated as the last case
        // rather than rejected.
        switch (this.mode) {
            case 0:
                FirebaseUtils.onWeeklyDeleteFailed(this.flags, this.keys, this.callback, errorMessage);
                return;
            case 1:
                FirebaseUtils.onQuizWeeklyDeleteFailed(this.flags, this.keys, this.callback, errorMessage);
                return;
            case 2:
                FirebaseUtils.onMonthlyDeleteFailed(this.flags, this.keys, this.callback, errorMessage);
                return;
            case 3:
                FirebaseUtils.onQuizMonthlyDeleteFailed(this.flags, this.keys, this.callback, errorMessage);
                return;
            case 4:
                FirebaseUtils.onAlltimeDeleteFailed(this.flags, this.keys, this.callback, errorMessage);
                return;
            case 5:
                FirebaseUtils.onQuizAlltimeDeleteFailed(this.flags, this.keys, this.callback, errorMessage);
                return;
            case 6:
                FirebaseUtils.onWordsearchWeeklyDeleteFailed(this.flags, this.keys, this.callback, errorMessage);
                return;
            case 7:
                FirebaseUtils.onWordsearchMonthlyDeleteFailed(this.flags, this.keys, this.callback, errorMessage);
                return;
            case 8:
                FirebaseUtils.onWordsearchAlltimeDeleteFailed(this.flags, this.keys, this.callback, errorMessage);
                return;
            case 9:
                FirebaseUtils.onWordconnectWeeklyDeleteFailed(this.flags, this.keys, this.callback, errorMessage);
                return;
            case 10:
                FirebaseUtils.onWordconnectMonthlyDeleteFailed(this.flags, this.keys, this.callback, errorMessage);
                return;
            default:
                FirebaseUtils.onWordconnectAlltimeDeleteFailed(this.flags, this.keys, this.callback, errorMessage);
                return;
        }
    }
}
