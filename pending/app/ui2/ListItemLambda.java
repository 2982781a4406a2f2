/*
 * Restart lambda that re-runs AppUserInfoHeader with the session, colour, click callback and
 * modifier captured at construction. It sets bit 0 of the captured changed flags so that the call
 * recomposes.
 */
package app.ui2;

import app.remote.ClientSession;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ListItemLambda implements Function2 {
    public final ClientSession session;
    /**
     * The colour is held as a raw long and forwarded without conversion.
     */
    public final long color;
    public final Function0 onClick;
    public final Modifier modifier;
    public final int changed;

    public ListItemLambda(ClientSession session, long color, Function0 onClick, Modifier modifier, int changed) {
        this.session = session;
        this.color = color;
        this.onClick = onClick;
        this.modifier = modifier;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object rawComposer, Object rawChanged) {
        Composer composer = (Composer) rawComposer;
        ((Integer) rawChanged).intValue();
        // The incoming flag argument is unboxed, so a null or non-Integer value throws before the
        // header is called.
        UserInfoComponentsKt.AppUserInfoHeader(this.session, this.color, this.onClick, this.modifier, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
        return f3.z_2.a;
    }
}
