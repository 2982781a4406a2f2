/*
 * Restart callback for the VoiceReadingSettings.Content composable. It captures every argument of
 * one call and, when Compose invokes it with a Composer, calls Content again with the same values.
 */
package feature.mine.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import app.ui3.PageCloseAction;

public final class FormContent implements Function2 {
    public final boolean $showLeadingIcon;
    public final String $label;
    public final String $text;
    public final Function0 $onClick;
    public final Set $actions;
    public final Function2 $prefix;
    public final Function0 $onActionSelected;
    public final PageCloseAction $leadingIconPainter;
    public final Modifier.Companion $modifier;
    /**
     * Changed mask of the captured call. invoke ORs in 1 and passes the result through
     * updateChangedFlags, so the repeated call has its lowest bit set, which Compose treats as a
     * forced recomposition.
     */
    public final int $$changed;

    public FormContent(boolean z, String str, String str2, Function0 function0, Set set, Function2 function2, Function0 function02, PageCloseAction pageCloseAction, Modifier.Companion companion, int i) {
        this.$showLeadingIcon = z;
        this.$label = str;
        this.$text = str2;
        this.$onClick = function0;
        this.$actions = set;
        this.$prefix = function2;
        this.$onActionSelected = function02;
        this.$leadingIconPainter = pageCloseAction;
        this.$modifier = companion;
        this.$$changed = i;
    }

    /**
     * Called with the Composer and an int. The stored values are passed on in the order the
     * constructor received them, followed by the Composer and the recomputed mask, and Unit is
     * returned as Function2 requires.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Number) obj2).intValue();
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
        String str = this.$label;
        String str2 = this.$text;
        Set set = this.$actions;
        PageCloseAction pageCloseAction = this.$leadingIconPainter;
        Modifier.Companion companion = this.$modifier;
        VoiceReadingSettings.Content(this.$showLeadingIcon, str, str2, this.$onClick, set, this.$prefix, this.$onActionSelected, pageCloseAction, companion, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
