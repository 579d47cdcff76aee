/*
 * A Runnable that runs one of two ProfileInstallerInitializer steps on the stored context, chosen
 * by the mode fixed at construction.
 */
package profile;

import android.content.Context;

import androidx.profileinstaller.ProfileInstallerInitializer;

public final class ProfileInstallTask implements Runnable {
    public final int mode;
    public final Context context;

    public ProfileInstallTask(Context context, int i) {
        this.mode = i;
        this.context = context;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                ProfileInstallerInitializer.b(this.context);
                return;
            // Every mode other than 0, negative values included, runs a.
            default:
                ProfileInstallerInitializer.a(this.context);
                return;
        }
    }
}
