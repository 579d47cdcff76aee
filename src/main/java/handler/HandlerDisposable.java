/*
 * Cancels a Runnable posted for a HandlerContext: dispose removes that callback through
 * removeCallbacks on the context's b field.
 */
package handler;

import kotlinx.coroutines.DisposableHandle;
import kotlinx.coroutines.android.HandlerContext;

public final class HandlerDisposable implements DisposableHandle {
    public final Runnable callback;
    public final HandlerContext handlerContext;

    public HandlerDisposable(HandlerContext handlerContext, Runnable runnable) {
        this.handlerContext = handlerContext;
        this.callback = runnable;
    }

    @Override // kotlinx.coroutines.DisposableHandle
    public final void dispose() {
        // removeCallbacks matches by reference, so callback must be the same instance that was
        // posted.
        this.handlerContext.b.removeCallbacks(this.callback);
    }
}
