/*
 * Static helpers for registering back callbacks, reading ICU hour-cycle enum ordinals and building
 * PackageManager flag objects. The two register methods differ only in the priority they pass to
 * the dispatcher. The hour-cycle methods return ordinals as plain ints, not the enum values.
 */
package platform.flags;

import android.content.pm.PackageManager;
import android.icu.text.DateFormat;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public abstract class PlatformFlagsCompat {
    public static void registerPriorityBackCallback(OnBackInvokedDispatcher onBackInvokedDispatcher, OnBackInvokedCallback backCallback) {
        // 1000000 is higher than the 0 used by registerDefaultBackCallback, and the dispatcher
        // invokes higher-priority callbacks first, so this callback takes precedence.
        onBackInvokedDispatcher.registerOnBackInvokedCallback(1000000, backCallback);
    }

    public static void registerDefaultBackCallback(OnBackInvokedDispatcher onBackInvokedDispatcher, OnBackInvokedCallback backCallback) {
        onBackInvokedDispatcher.registerOnBackInvokedCallback(0, backCallback);
    }

    public static OnBackInvokedCallback asBackCallback(Object obj) {
        // Unchecked cast: a non-null object that is not an OnBackInvokedCallback throws
        // ClassCastException, while null passes through unchanged.
        return (OnBackInvokedCallback) obj;
    }

    public static int hourCycle24Ordinal() {
        // Ordinals follow the declaration order of the HourCycle enum, so these ints are
        // meaningful only when compared with other ordinals from the same enum.
        return DateFormat.HourCycle.HOUR_CYCLE_24.ordinal();
    }

    public static PackageManager.ApplicationInfoFlags applicationInfoFlags() {
        return PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA);
    }

    public static int hourCycle12Ordinal() {
        return DateFormat.HourCycle.HOUR_CYCLE_12.ordinal();
    }

    public static int hourCycle23Ordinal() {
        return DateFormat.HourCycle.HOUR_CYCLE_23.ordinal();
    }

    public static int hourCycle11Ordinal() {
        return DateFormat.HourCycle.HOUR_CYCLE_11.ordinal();
    }

    public static PackageManager.PackageInfoFlags packageInfoFlags() {
        // 0L requests no optional package fields, unlike applicationInfoFlags, which asks for
        // GET_META_DATA.
        return PackageManager.PackageInfoFlags.of(0L);
    }
}
