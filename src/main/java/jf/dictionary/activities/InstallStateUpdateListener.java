/*
 * Adapts Play Core's install-state callback to a static JFactivity method, passing the held
 * activity along with each InstallState update. It keeps a strong reference to that activity while
 * the listener is reachable.
 */
package jf.dictionary.activities;

import androidx.annotation.NonNull;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;

public final class InstallStateUpdateListener implements InstallStateUpdatedListener {
    public final JFactivity activity;

    public InstallStateUpdateListener(JFactivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateUpdate(@NonNull InstallState state) {
        JFactivity.onInstallStateUpdate(activity, state);
    }
}
