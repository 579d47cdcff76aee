/*
 * Static wrappers that show an activity over the lock screen and build class loaders for dex code,
 * either from a path or from memory.
 */
package util;

import android.app.Activity;

import dalvik.system.DelegateLastClassLoader;
import dalvik.system.InMemoryDexClassLoader;

import java.nio.ByteBuffer;

public abstract class ClassLoaderHelper {

    public static void showWhenLocked(Activity activity) {
        activity.setShowWhenLocked(true);
    }

    /**
     * DelegateLastClassLoader searches its own dex path before its parent, so its classes take
     * precedence over parent classes with the same name.
     */
    public static DelegateLastClassLoader createDelegateLastClassLoader(String dexPath, ClassLoader parent) {
        return new DelegateLastClassLoader(dexPath, parent);
    }

    public static InMemoryDexClassLoader createInMemoryDexClassLoader(ByteBuffer[] buffers, ClassLoader parent) {
        return new InMemoryDexClassLoader(buffers, parent);
    }

    public static void doNothing() {}
}
