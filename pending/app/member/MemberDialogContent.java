/*
 * Calls MemberRoute again with the nine values captured at construction and the composer it is
 * given. The incoming changed flags are unboxed and dropped. Instead, the stored flags, with bit 0
 * set, are passed through updateChangedFlags and forwarded, so 4 becomes 5 before that step.
 */
package app.member;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import com.valmetia.newime.feature.member.MemberViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class MemberDialogContent implements Function2 {
    public final String $title;
    public final boolean $visible;
    public final Function2 body;
    public final boolean enabled;
    public final int flags;
    /**
     * Typed as Modifier.Companion, so only the companion Modifier value itself can be stored here.
     */
    public final Modifier.Companion modifier;
    public final Function0 onClick;
    public final Function0 onConfirm;
    public final String subtitle;
    public final MemberViewModel viewModel;

    /**
     * Parameters come in the same order MemberRoute takes them. The call adds the composer just
     * before the flags.
     */
    public MemberDialogContent(
            String title,
            String subtitle,
            Function0 onConfirm,
            Function0 onClick,
            Function2 body,
            boolean visible,
            boolean enabled,
            Modifier.Companion modifier,
            MemberViewModel viewModel,
            int flags) {
        this.$title = title;
        this.subtitle = subtitle;
        this.onConfirm = onConfirm;
        this.onClick = onClick;
        this.body = body;
        this.$visible = visible;
        this.enabled = enabled;
        this.modifier = modifier;
        this.viewModel = viewModel;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerObject, Object changedFlags) {
        ((Integer) changedFlags).intValue();
        // Each invocation makes the same call from unchanged stored values; nothing here varies
        // between recompositions.
        MemberRouteScreen.MemberRoute(
                this.$title,
                this.subtitle,
                this.onConfirm,
                this.onClick,
                this.body,
                this.$visible,
                this.enabled,
                this.modifier,
                this.viewModel,
                (Composer) composerObject,
                RecomposeScopeImplKt.updateChangedFlags(this.flags | 1)
        );
        return Unit.INSTANCE;
    }
}
