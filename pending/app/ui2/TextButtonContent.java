/*
 * Captures all fifteen arguments of one AgreementRowKt.AgreementRow call and its three flag ints,
 * so that invoke can repeat the call against a new Composer. Values are stored once and forwarded
 * positionally in constructor order. The flag ints are treated differently: the first gets the
 * lowest bit and passes through updateChangedFlags, the second passes through updateChangedFlags
 * unchanged, and the third is forwarded as stored.
 */
package app.ui2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.text.TextStyle;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class TextButtonContent implements Function2 {
    public final boolean enabled;
    public final String text;
    public final List options;
    public final String subtitle;
    public final Function0 onClick;
    public final Function1 onChange;
    public final Function0 onLongClick;
    public final Modifier modifier;
    public final String contentDescription;
    /**
     * Colours are packed longs, forwarded to AgreementRow as raw values without being decoded
     * here.
     */
    public final long textColor;
    public final long containerColor;
    public final float elevation;
    public final float radius;
    public final boolean selected;
    public final TextStyle textStyle;
    /**
     * First composer change mask; invoke ORs in 1 before updating it, so the repeated row
     * recomposes instead of skipping.
     */
    public final int changedFlags;
    /**
     * Second change mask, needed because the row's parameter count exceeds one mask; it is
     * refreshed through updateChangedFlags but does not receive the forcing bit, which belongs
     * only to the first mask.
     */
    public final int changedFlags2;
    /**
     * Forwarded untouched as AgreementRow's last int argument.
     */
    public final int changedFlags3;

    public TextButtonContent(boolean enabled, String text, List options, String subtitle, Function0 onClick, Function1 onChange, Function0 onLongClick, Modifier modifier, String contentDescription, long textColor, long containerColor, float elevation, float radius, boolean selected, TextStyle textStyle, int changedFlags, int changedFlags2, int changedFlags3) {
        this.enabled = enabled;
        this.text = text;
        this.options = options;
        this.subtitle = subtitle;
        this.onClick = onClick;
        this.onChange = onChange;
        this.onLongClick = onLongClick;
        this.modifier = modifier;
        this.contentDescription = contentDescription;
        this.textColor = textColor;
        this.containerColor = containerColor;
        this.elevation = elevation;
        this.radius = radius;
        this.selected = selected;
        this.textStyle = textStyle;
        this.changedFlags = changedFlags;
        this.changedFlags2 = changedFlags2;
        this.changedFlags3 = changedFlags3;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int intValue = ((Number) changedArg).intValue();
        Composer composer = (Composer) composerArg;
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
        // Not ORed with 1, since only the first mask carries the forcing bit.
        int updateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags2);
        boolean enabled = this.enabled;
        String text = this.text;
        List options = this.options;
        String subtitle = this.subtitle;
        Function0 onClick = this.onClick;
        Function1 onChange = this.onChange;
        Function0 onLongClick = this.onLongClick;
        Modifier modifier = this.modifier;
        String contentDescription = this.contentDescription;
        long textColor = this.textColor;
        long containerColor = this.containerColor;
        float elevation = this.elevation;
        float radius = this.radius;
        boolean selected = this.selected;
        TextStyle textStyle = this.textStyle;
        int changedFlags3 = this.changedFlags3;
        // Many arguments share a type (several Strings, two Function0s, two longs, two floats), so
        // a reordering here would still compile yet wire values to the wrong parameters.
        AgreementRowKt.AgreementRow(enabled, text, options, subtitle, onClick, onChange, onLongClick, modifier, contentDescription, textColor, containerColor, elevation, radius, selected, textStyle, composer, updateChangedFlags, updateChangedFlags2, changedFlags3);
        return f3.z_2.a;
    }
}
