// Stand-in for Google Mobile Ads (AdSize): a plain stand-in, the real ad service can't be reached here.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Anchored adaptive banner: the given width in dp (FULL_WIDTH or less = the screen width), 50 to 90 dp high. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w = width > 0 ? width : Math.round(dm.widthPixels / dm.density);
        return new AdSize(w, Math.max(50, Math.min(90, Math.round(w / 6.4f))));
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    int heightInPixels(Context context) {
        return height > 0 ? Math.round(height * context.getResources().getDisplayMetrics().density) : 0;
    }
}
