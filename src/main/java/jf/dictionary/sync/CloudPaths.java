/*
 * Builds database paths from a user id: "users/" plus uid, and that path plus "/settings".
 */
package jf.dictionary.sync;

import util.TextHelper;

public abstract class CloudPaths {
    public static String userPath(String uid) {
        return TextHelper.concatStrings("users/", uid);
    }
    public static String settingsPath(String uid) {
        return userPath(uid) + "/settings";
    }
}
