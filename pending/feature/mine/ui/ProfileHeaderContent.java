/*
 * Restart callback for PersonalProfileSectionKt.PersonalProfileLayout. It keeps the content
 * source, five callbacks, the modifier and the changed mask of one call, and replays that call
 * when invoked with a Composer.
 */
package feature.mine.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ProfileHeaderContent implements Function2 {
    /**
     * The ActionSource that is given to PersonalProfileLayout as its first argument.
     */
    public final ActionSource $content;
    public final Function0 $onShowLoginMethodSheet;
    public final Function0 $onSave;
    public final Function0 $onAction;
    public final Function1 $onContentBoundsChange;
    public final Function0 $onBackPress;
    public final Modifier.Companion $modifier;
    /**
     * On replay, this mask gets its lowest bit set before updateChangedFlags, which makes the
     * layout run rather than skip.
     */
    public final int $$changed;

    public ProfileHeaderContent(ActionSource actionSource, Function0 function0, Function0 function02, Function0 function03, Function1 function1, Function0 function04, Modifier.Companion companion, int i) {
        this.$content = actionSource;
        this.$onShowLoginMethodSheet = function0;
        this.$onSave = function02;
        this.$onAction = function03;
        this.$onContentBoundsChange = function1;
        this.$onBackPress = function04;
        this.$modifier = companion;
        this.$$changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Number) obj2).intValue();
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
        Function0 function0 = this.$onBackPress;
        Modifier.Companion companion = this.$modifier;
        // There is no defaults mask here, so the call ends with the composer and the adjusted
        // mask.
        PersonalProfileSectionKt.PersonalProfileLayout(this.$content, this.$onShowLoginMethodSheet, this.$onSave, this.$onAction, this.$onContentBoundsChange, function0, companion, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
