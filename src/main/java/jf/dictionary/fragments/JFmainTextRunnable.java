/*
 * Runnable carrying a JFmain and a string: mode 0 passes the string to JFmain.displayResult, and
 * any other mode passes it to JFmain.displayMessage.
 */
package jf.dictionary.fragments;

public final class JFmainTextRunnable implements Runnable {
    public final JFmain activity;

    public final String text;

    public final int mode;

    public JFmainTextRunnable(JFmain activity, String text, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                JFmain.displayResult(this.activity, this.text);
                return;
        }
        // Every mode other than 0 ends here.
        JFmain.displayMessage(this.activity, this.text);
    }
}
