/*
 * Static helpers that mostly join strings and numbers in a fixed order, plus a few unrelated
 * one-line platform calls. Some return the finished String; others return the StringBuilder so the
 * caller can keep appending. Methods that start with new StringBuilder(a) throw
 * NullPointerException when that first string is null, while those using + or append write a null
 * as "null".
 */
package util;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.view.Window;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingResult;
import com.google.android.gms.common.util.DefaultClock;
import com.google.android.gms.dynamic.IObjectWrapper;

import java.util.List;

public abstract class TextHelper {

    public static String joinFourStrings(String a, String b, String c, String d) {
        return new StringBuilder(a).append(b).append(c).append(d).toString();
    }

    public static String joinTwoStrings(String a, String b) {
        return new StringBuilder(a).append(b).toString();
    }

    public static String joinThreeStrings(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c).toString();
    }

    /**
     * The order is prefix, value, suffix: 7 with "[" and "]" gives "[7]".
     */
    public static String formatIntWithStrings(int value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix).toString();
    }

    public static String formatIntWithString(int value, String prefix) {
        return new StringBuilder(prefix).append(value).toString();
    }

    public static StringBuilder buildFiveStrings(String a, String b, String c, String d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }

    /**
     * Appends to the caller's builder and returns its text, so the builder still holds the added
     * text afterwards.
     */
    public static String appendThreeStrings(StringBuilder a, String first, String second, String third) {
        return a.append(first).append(second).append(third).toString();
    }

    public static StringBuilder buildThreeStrings(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c);
    }

    public static String concatThreeStrings(String a, String b, String c) {
        return a + b + c;
    }

    /**
     * The long goes between the two strings: "n=", ";" and 42 give "n=42;".
     */
    public static StringBuilder buildLongMixed(String a, String b, long value) {
        return new StringBuilder(a).append(value).append(b);
    }

    public static String appendTwoStrings(StringBuilder a, String first, String second) {
        return a.append(first).append(second).toString();
    }

    /**
     * The index counts back from the end, so 1 returns the last element. An index of 0 equals the
     * size and throws IndexOutOfBoundsException.
     */
    public static Object getFromEnd(List list, int index) {
        return list.get(list.size() - index);
    }

    public static String concatWithFragment(String prefix, Fragment fragment, String suffix) {
        return new StringBuilder(prefix).append(fragment).append(suffix).toString();
    }

    /**
     * Produces prefix, value1, middle, value2, suffix in that order: 3, 4, "(", "," and ")" give
     * "(3,4)".
     */
    public static StringBuilder buildMixedSequence(int value1, int value2, String prefix, String middle, String suffix) {
        return new StringBuilder(prefix).append(value1).append(middle).append(value2).append(suffix);
    }

    public static String concatStringWithLong(String prefix, long value) {
        return new StringBuilder(prefix).append(value).toString();
    }

    /**
     * The int is appended before the suffix despite the parameter order: a builder holding "n=",
     * with ";" and 5, gives "n=5;".
     */
    public static String appendIntThenString(StringBuilder a, String suffix, int value) {
        a.append(value);
        a.append(suffix);
        return a.toString();
    }

    public static BillingResult buildBillingResult(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    public static String concatStrings(String a, String b) {
        return a + b;
    }

    public static StringBuilder newBuilderWithTwo(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    public static void setBackgroundColor(Window window, int color) {
        window.setBackgroundDrawable(new ColorDrawable(color));
    }

    public static StringBuilder newBuilderWith(String value) {
        return new StringBuilder().append(value);
    }

    public static StringBuilder buildIntAndStrings(int value, String a, String b) {
        return new StringBuilder(a).append(value).append(b);
    }

    /**
     * The binder must be read before the parcel is recycled. Recycling returns the parcel to the
     * pool, so the caller must not use it afterwards.
     */
    public static IObjectWrapper readBinderWrapper(Parcel parcel) {
        IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
        parcel.recycle();
        return wrapper;
    }

    /**
     * Shifts value relative to center, scales it, then adds the offset: value 5, center 3, scale 2
     * and offset 1 give (5-3)*2+1 = 5.
     */
    public static float scaleAndOffset(float value, float center, float scale, float offset) {
        return (value - center) * scale + offset;
    }

    public static void putCurrentTime(DefaultClock clock, Bundle bundle, String key) {
        // Null check on the clock before reading the system time.
        clock.getClass();
        // Stores wall-clock milliseconds from System, not a time read from the clock object.
        bundle.putLong(key, System.currentTimeMillis());
    }
}
