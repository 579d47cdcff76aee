/*
 * Static helpers that read the SDK extension version for the R release and build
 * WindowInsetsAnimation objects and their Bounds directly from the caller's arguments. noOp has an
 * empty body.
 */
package app.options;

import android.graphics.Insets;
import android.os.Build;
import android.os.ext.SdkExtensions;
import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

public abstract class WindowAnimationCompat {
    public static int getSdkExtensionVersion() {
        return SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R);
    }

    public static WindowInsetsAnimation.Bounds newWindowInsetsBounds(Insets lowerBound, Insets upperBound) {
        return new WindowInsetsAnimation.Bounds(lowerBound, upperBound);
    }

    public static WindowInsetsAnimation newWindowInsetsAnimation(int typeMask, Interpolator interpolator, long durationMillis) {
        return new WindowInsetsAnimation(typeMask, interpolator, durationMillis);
    }

    public static void noOp() {
    }
}
