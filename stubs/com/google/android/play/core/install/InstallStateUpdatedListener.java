// Stand-in for Play In-App Update (InstallStateUpdatedListener): a plain stand-in, the real Play service can't be reached here.
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
