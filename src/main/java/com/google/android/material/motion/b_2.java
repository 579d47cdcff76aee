/*
 * Animator update listener that sends each animation frame to one of three static handlers, picked
 * by the mode fixed at construction. The stored view is passed along with the animator, so one
 * small class can serve several animations instead of needing a separate listener for each.
 */
package com.google.android.material.motion;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.internal.ClippableRoundedCornerLayout;
import com.google.android.material.navigation.DrawerLayoutUtils;
import com.onesignal.inAppMessages.internal.display.impl.OneSignalAnimate;

public final class b_2 implements ValueAnimator.AnimatorUpdateListener {
    public final int a;
    public final View b;

    public b_2(int mode, View view) {
        this.a = mode;
        this.b = view;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator animator) {
        int i = this.a;
        View view = this.b;
        // Mode 0 needs a ClippableRoundedCornerLayout and mode 1 needs a DrawerLayout, or the cast
        // fails. Every other mode goes to OneSignalAnimate with the arguments in reverse order.
        switch (i) {
            case 0:
                MaterialMainContainerBackHelper.a((ClippableRoundedCornerLayout) view, animator);
                return;
            case 1:
                DrawerLayoutUtils.a((DrawerLayout) view, animator);
                return;
            default:
                OneSignalAnimate.a(animator, view);
                return;
        }
    }
}
