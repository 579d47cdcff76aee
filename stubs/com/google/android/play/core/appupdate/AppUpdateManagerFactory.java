// Stand-in for Play In-App Update (AppUpdateManagerFactory): a plain stand-in, the real Play service can't be reached here.
// No update is ever available: getAppUpdateInfo gives UPDATE_NOT_AVAILABLE, no update flow starts,
// no install state is reported, and completeUpdate fails (nothing was downloaded).
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.InstallStateUpdatedListener;

public final class AppUpdateManagerFactory {
    private AppUpdateManagerFactory() {}

    public static AppUpdateManager create(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new AppUpdateManager() {
            @Override
            @SuppressWarnings("deprecation")
            public Task<AppUpdateInfo> getAppUpdateInfo() {
                // This stays 0 if the package lookup fails; the real manager takes the available
                // version from Play instead.
                int versionCode = 0;
                try {
                    PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
                    versionCode = info.versionCode;
                } catch (Exception ignored) {
                }
                return Tasks.forResult(new AppUpdateInfo(app.getPackageName(), versionCode) {});
            }

            @Override
            public void registerListener(InstallStateUpdatedListener listener) {}

            @Override
            public void unregisterListener(InstallStateUpdatedListener listener) {}

            @Override
            public boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode) {
                return false;
            }

            @Override
            public Task<Void> completeUpdate() {
                return Tasks.forException(new IllegalStateException("No downloaded update to install."));
            }
        };
    }
}
