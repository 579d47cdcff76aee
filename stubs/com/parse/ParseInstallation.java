// Stand-in for Parse (ParseInstallation): a plain stand-in, the real Parse server can't be reached here.
package com.parse;

public class ParseInstallation {
    private static final ParseInstallation CURRENT = new ParseInstallation();

    private ParseInstallation() {}

    public static ParseInstallation getCurrentInstallation() {
        return CURRENT;
    }

    /** Nothing is sent: there is no Parse server here. */
    public void saveInBackground() {}
}
