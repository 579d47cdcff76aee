/*
 * Three unrelated static helpers: one sets a Toolbar's start title margin to zero, one builds a
 * PriorityQueue ordered by the given comparator, and one checks a LocaleList for equality against
 * an arbitrary object.
 */
package ui.locale;

import android.os.LocaleList;
import android.widget.Toolbar;

import java.util.Comparator;
import java.util.PriorityQueue;

public abstract class LocaleToolbarCompat {
    public static void resetToolbarMargin(Toolbar toolbar) {
        toolbar.setTitleMarginStart(0);
    }

    public static PriorityQueue newPriorityQueue(Comparator comparator) {
        return new PriorityQueue(comparator);
    }

    public static boolean localeListEquals(Object object, LocaleList localeList) {
        return localeList.equals(object);
    }
}
