// Stand-in for Play In-App Update (AppUpdateInfo): a plain stand-in, the real Play service can't be reached here.
// Always "no update": UPDATE_NOT_AVAILABLE, no update type allowed.
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

public abstract class AppUpdateInfo {
    private final String packageName;
    private final int versionCode;

    AppUpdateInfo(String packageName, int versionCode) {
        this.packageName = packageName;
        this.versionCode = versionCode;
    }

    public String packageName() { return packageName; }

    /**
     * This is the installed app's own version code (see the factory), not the code of a newer
     * build as the real info gives.
     */
    public int availableVersionCode() { return versionCode; }

    public int updateAvailability() { return UpdateAvailability.UPDATE_NOT_AVAILABLE; }

    public int installStatus() { return InstallStatus.UNKNOWN; }

    public boolean isUpdateTypeAllowed(int appUpdateType) { return false; }
}
