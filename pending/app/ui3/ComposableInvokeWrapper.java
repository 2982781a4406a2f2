/*
 * Compose restart callback for TrustedH5Screen: it keeps every argument of one call together with
 * its two changed-flag words, and when invoked with a Composer it calls TrustedH5Screen again with
 * those same values. The flags it passes come from the saved words, not from the int handed in
 * beside the Composer.
 */
package app.ui3;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import app.bridge.TrustProfile;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Instances never change, since every field is final and set once by the constructor.
 */
public final class ComposableInvokeWrapper implements Function2 {
    public final String title;
    public final String subtitle;
    public final TrustProfile style;
    public final Set options;
    public final Function0 onConfirm;
    public final Function1 onSelect;
    public final boolean enabled;
    public final Function0 onCancel;
    public final boolean selected;
    public final Function0 onDismiss;
    public final H5AuthChangeVersion state;
    public final V3.m colors;
    public final PageCloseAction shape;
    public final Modifier.Companion modifier;
    /**
     * Both flag words come from the original call and are kept so the repeated call receives the
     * same change information.
     */
    public final int changedFlags;
    public final int changedFlagsNext;
    public ComposableInvokeWrapper(String title, String subtitle, TrustProfile style, Set options, Function0 onConfirm, Function1 onSelect, boolean enabled, Function0 onCancel, boolean selected, Function0 onDismiss, H5AuthChangeVersion state, V3.m colors, PageCloseAction shape, Modifier.Companion modifier, int changedFlags, int changedFlagsNext) {
        this.title = title;
        this.subtitle = subtitle;
        this.style = style;
        this.options = options;
        this.onConfirm = onConfirm;
        this.onSelect = onSelect;
        this.enabled = enabled;
        this.onCancel = onCancel;
        this.selected = selected;
        this.onDismiss = onDismiss;
        this.state = state;
        this.colors = colors;
        this.shape = shape;
        this.modifier = modifier;
        this.changedFlags = changedFlags;
        this.changedFlagsNext = changedFlagsNext;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // OR-ing in 1 sets the low bit, which Compose reads as a forced run of this call; only the
        // first word gets it.
        int $changed = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
        int $changed1 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlagsNext);
        // Arguments go in constructor order, followed by the composer and both adjusted flag
        // words.
        TrustedH5ScreenKt.TrustedH5Screen(this.title, this.subtitle, this.style, this.options, this.onConfirm, this.onSelect, this.enabled, this.onCancel, this.selected, this.onDismiss, this.state, this.colors, this.shape, this.modifier, composer, $changed, $changed1);
        return Unit.INSTANCE;
    }
}
