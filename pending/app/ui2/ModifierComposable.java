/*
 * Replays one of two AppDialog composables with the same captured arguments. A discriminator$0 of
 * 0 selects dialogBody, and any other value selects dialogFooter. Both calls receive the dismiss
 * callback, the second Function0, the String callback and the Modifier.Companion, followed by the
 * Composer and a changed mask with its lowest bit set.
 */
package app.ui2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ModifierComposable implements Function2 {
    public final int $$changed;
    public final Modifier.Companion $$this$Column;
    public final int discriminator$0;
    public final Function1<String, Unit> $language;
    public final Function0<Unit> $languageExpanded$delegate;
    public final Function0<Unit> $onDismiss;

    /**
     * The parameter names differ from the field names. onExpand is stored in
     * $languageExpanded$delegate and onLanguageSelected in $language. The last int chooses the
     * branch in invoke.
     */
    public ModifierComposable(Function0 onDismiss, Function0 onExpand, Function1 onLanguageSelected, Modifier.Companion companion, int changedFlags, int i) {
        this.discriminator$0 = i;
        this.$onDismiss = onDismiss;
        this.$languageExpanded$delegate = onExpand;
        this.$language = onLanguageSelected;
        this.$$this$Column = companion;
        this.$$changed = changedFlags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Example: new ModifierComposable(a, b, c, m, 0, 1) calls dialogFooter(a, b, c, m,
        // composer, mask), because 1 falls to the default branch.
        switch (this.discriminator$0) {
            case 0:
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
                Function1<String, Unit> function1 = this.$language;
                Modifier.Companion companion = this.$$this$Column;
                AppDialog.dialogBody(this.$onDismiss, this.$languageExpanded$delegate, function1, companion, composer, updateChangedFlags);
                return Unit.INSTANCE;
            // Any value other than 0, negatives included, ends up here.
            default:
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).getClass();
                int updateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
                Function1<String, Unit> function12 = this.$language;
                Modifier.Companion companion2 = this.$$this$Column;
                AppDialog.dialogFooter(this.$onDismiss, this.$languageExpanded$delegate, function12, companion2, composer2, updateChangedFlags2);
                return Unit.INSTANCE;
        }
    }
}
