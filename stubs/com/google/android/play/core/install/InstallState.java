// Stand-in for Play In-App Update (InstallState): a plain stand-in, the real Play service can't be reached here.
package com.google.android.play.core.install;

public abstract class InstallState {
    public abstract int installStatus();
}
