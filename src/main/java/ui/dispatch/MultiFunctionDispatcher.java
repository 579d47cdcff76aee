/*
 * One object implements a dozen callback interfaces, and inside each method the kind fixed at
 * construction selects which static helper receives the call. Each switch covers only some kinds:
 * interpolation uses 2 to 7, Function.apply uses 0 and 1, version extraction uses 11 to 13, window
 * insets uses 19, 20, 23 and 24, the Task continuation uses 16 and tab configuration uses 21 and
 * 22. Every other value goes to that method's default branch. Methods with no switch ignore kind
 * and always call the same helper, so any instance serves those interfaces identically.
 */
package ui.dispatch;

import android.content.Context;
import android.text.Editable;
import android.view.View;

import androidx.constraintlayout.core.state.Interpolator;
import androidx.constraintlayout.core.state.Transition;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.datatransport.Transformer;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.material.textfield.TextInputLayout;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.net.MediaType;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.database.collection.ImmutableSortedMap;
import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.google.firebase.messaging.reporting.MessagingClientEventExtension;
import com.google.firebase.platforminfo.LibraryVersionComponent;

import java.util.Collection;
import java.util.List;

import jf.dictionary.activities.JFQuizActivity;
import jf.dictionary.activities.JFscrambleGame;
import jf.dictionary.activities.LeaderboardActivity;
import jf.dictionary.activities.PlayerProfileActivity;
import jf.dictionary.activities.WordConnectActivity;
import jf.dictionary.activities.WordSearchActivity;
import jf.dictionary.fragments.GameLeaderboardFragment;

import okhttp3.Authenticator;
import okhttp3.Dns;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.b_2;

public final class MultiFunctionDispatcher implements Function, Interpolator, ShapeAppearanceModel.CornerSizeUnaryOperator, TextInputLayout.LengthCounter, LibraryVersionComponent.VersionExtractor, ImmutableSortedMap.Builder.KeyTranslator, Continuation, Transformer, OnApplyWindowInsetsListener, TabLayoutMediator.TabConfigurationStrategy, Authenticator, Dns {
    /**
     * Each switching method reads this value independently. For example, kind 21 selects a tab
     * handler in onConfigureTab but falls to the default branch in getInterpolation and
     * onApplyWindowInsets.
     */
    public final int kind;

    public MultiFunctionDispatcher(int kind) {
        this.kind = kind;
    }

    @Override // okhttp3.Authenticator
    public Request authenticate(Route route, Response response) {
        // Ignores kind: every instance passes the route and response unchanged to the same static
        // helper and returns its Request.
        return okhttp3.a_2.a(route, response);
    }

    @Override // androidx.constraintlayout.core.state.Interpolator
    public float getInterpolation(float value) {
        // Kind 2 calls Transition.a and kind 7 calls Transition.g. Kinds 0, 1 and 8 upward fall to
        // Transition.b, so an instance built for another interface still returns a value here.
        switch (this.kind) {
            case 2:
                return Transition.a(value);
            case 3:
                return Transition.h(value);
            case 4:
                return Transition.f(value);
            case 5:
                return Transition.e(value);
            case 6:
                return Transition.c(value);
            case 7:
                return Transition.g(value);
            default:
                return Transition.b(value);
        }
    }

    @Override // com.google.common.base.Function
    public Object apply(Object obj) {
        // Kind 0 expects a String and kind 1 a Collection. Any other kind casts the argument to
        // MessagingClientEventExtension and returns its byte array, so an argument of the wrong
        // type throws ClassCastException.
        switch (this.kind) {
            case 0:
                return MediaType.a((String) obj);
            case 1:
                return ImmutableMultiset.h((Collection) obj);
            default:
                return ((MessagingClientEventExtension) obj).toByteArray();
        }
    }

    @Override // okhttp3.Dns
    public List lookup(String str) {
        // Ignores kind; the host name goes unchanged to b_2.a, and the list it returns is passed
        // straight back.
        return b_2.a(str);
    }

    @Override // com.google.android.material.shape.ShapeAppearanceModel.CornerSizeUnaryOperator
    public CornerSize apply(CornerSize cornerSize) {
        // Called through CornerSizeUnaryOperator, this overload runs for every kind; calls made
        // through Function reach apply(Object) above instead.
        return MaskableFrameLayout.a(cornerSize);
    }

    @Override // com.google.firebase.platforminfo.LibraryVersionComponent.VersionExtractor
    public String extract(Object obj) {
        // The cast happens before the switch, so a non-Context argument fails for every kind.
        Context context = (Context) obj;
        // Kinds 11, 12 and 13 select FirebaseCommonRegistrar.c, b and d respectively; all other
        // kinds, including 0, use FirebaseCommonRegistrar.a.
        switch (this.kind) {
            case 11:
                return FirebaseCommonRegistrar.c(context);
            case 12:
                return FirebaseCommonRegistrar.b(context);
            case 13:
                return FirebaseCommonRegistrar.d(context);
            default:
                return FirebaseCommonRegistrar.a(context);
        }
    }

    @Override // com.google.firebase.database.collection.ImmutableSortedMap.Builder.KeyTranslator
    public Object translate(Object obj) {
        // Ignores kind; every instance translates keys through the same static helper.
        return ImmutableSortedMap.Builder.a(obj);
    }

    @Override // androidx.core.view.OnApplyWindowInsetsListener
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        // Kinds 19, 20, 23 and 24 each go to one activity's insets handler. Any unlisted kind, 21
        // and 22 included, falls to WordSearchActivity's handler.
        switch (this.kind) {
            case 19:
                return JFQuizActivity.applyWindowInsetsPadding(view, windowInsetsCompat);
            case 20:
                return JFscrambleGame.applyWindowInsets(view, windowInsetsCompat);
            case 23:
                return PlayerProfileActivity.applyWindowInsets(view, windowInsetsCompat);
            case 24:
                return WordConnectActivity.applyInsetsPadding(view, windowInsetsCompat);
            default:
                return WordSearchActivity.applyBottomInsetPadding(view, windowInsetsCompat);
        }
    }

    @Override // com.google.android.gms.tasks.Continuation
    public Object then(Task task) {
        // Only kind 16 selects FcmBroadcastProcessor.d; every other kind, with no range check,
        // uses c.
        switch (this.kind) {
            case 16:
                return FcmBroadcastProcessor.d(task);
            default:
                return FcmBroadcastProcessor.c(task);
        }
    }

    @Override // com.google.android.material.tabs.TabLayoutMediator.TabConfigurationStrategy
    public void onConfigureTab(TabLayout.Tab tab, int position) {
        // Each branch returns after one call, so exactly one helper configures the tab; any kind
        // other than 21 or 22 uses GameLeaderboardFragment.
        switch (this.kind) {
            case 21:
                LeaderboardActivity.setTabTitle(tab, position);
                return;
            case 22:
                PlayerProfileActivity.configureTab(tab, position);
                return;
            default:
                GameLeaderboardFragment.configureTab(tab, position);
                return;
        }
    }

    @Override // com.google.android.material.textfield.TextInputLayout.LengthCounter
    public int countLength(Editable editable) {
        // Ignores kind; the length comes from one static TextInputLayout helper.
        return TextInputLayout.b(editable);
    }
}
