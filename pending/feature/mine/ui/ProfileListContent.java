/*
 * Restart callback for MineScreenComposables.MineMenuCard. It saves the list, the flags, two click
 * callbacks, the modifier and the header label of one call, and makes that call again when given a
 * Composer.
 */
package feature.mine.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ProfileListContent implements Function2 {
    /**
     * The list is held by the reference it was given, so the card sees whatever the list contains
     * at replay time.
     */
    public final List $items;
    public final boolean $enabled;
    public final Function1 $onItemClick;
    public final Modifier.Companion $modifier;
    public final Function1 $onClick;
    public final boolean $showDivider;
    public final String $headerLabel;
    public final int $$changed;

    public ProfileListContent(List list, boolean z, Function1 function1, Modifier.Companion companion, Function1 function12, boolean z2, String str, int i) {
        this.$items = list;
        this.$enabled = z;
        this.$onItemClick = function1;
        this.$modifier = companion;
        this.$onClick = function12;
        this.$showDivider = z2;
        this.$headerLabel = str;
        this.$$changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Number) obj2).intValue();
        // The lowest bit is set so that the replayed card runs even if its inputs are unchanged.
        // This composable takes no defaults mask.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
        List list = this.$items;
        String str = this.$headerLabel;
        MineScreenComposables.MineMenuCard(list, this.$enabled, this.$onItemClick, this.$modifier, this.$onClick, this.$showDivider, str, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
