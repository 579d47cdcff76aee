/*
 * Single success listener that routes a finished presence task to one of three static
 * GamePresenceHelper handlers, chosen by the integer type fixed at construction, passing along the
 * helper it was built with.
 */
package jf.dictionary.ui;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Generic Firebase {@link OnSuccessListener} for {@link GamePresenceHelper}.
 *
 * <p>One listener handles three presence callbacks by dispatching on
 * {@link #callbackType}.</p>
 */
public final class GamePresenceSuccessCallback
        implements OnSuccessListener<Void> {

    static final int ON_ENTER_WRITE_SUCCESS = 0;
    static final int HANDLE_ENTER_SUCCESS   = 1;
    static final int HANDLE_LEAVE_SUCCESS   = 2;

    public final int callbackType;

    public final GamePresenceHelper helper;

    public GamePresenceSuccessCallback(GamePresenceHelper helper, int callbackType) {
        this.helper       = helper;
        this.callbackType = callbackType;
    }

    @Override
    public void onSuccess(Void v) {
        switch (callbackType) {
            case ON_ENTER_WRITE_SUCCESS:
                GamePresenceHelper.handleWriteSuccess(helper, v);
                break;
            case HANDLE_ENTER_SUCCESS:
                GamePresenceHelper.handleEnterSuccess(helper, v);
                break;
            // Any type other than 0 or 1, not only HANDLE_LEAVE_SUCCESS, is handled as a leave
            // success.
            default:
                GamePresenceHelper.handleLeaveSuccess(helper, v);
                break;
        }
    }
}
