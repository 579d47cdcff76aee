/*
 * Adapts a Kotlin function to a Play services success listener: each successful task result is
 * passed unchanged to callback, and both values of action lead to the same call.
 */
package app.callback

import androidx.credentials.playservices.HiddenActivity

import com.google.android.gms.tasks.OnSuccessListener

class CallbackListener(
    @JvmField val action: Int,
    @JvmField val callback: Function1<Any?, Unit>
) : OnSuccessListener<Any?> {

    override fun onSuccess(result: Any?) {
        val callback = this.callback
        if (this.action != 0) {
            HiddenActivity.c
            callback.invoke(result)
        } else {
            HiddenActivity.c
            callback.invoke(result)
        }
    }
}
