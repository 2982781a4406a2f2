/*
 * Recompose callback that calls SidebarSymbolsContent.sideSymbolItem again with the row state,
 * index, item list, enabled and selected flags and click handler it captured. Compose's own
 * changed argument is cast to Integer and otherwise ignored; the flags saved at construction, with
 * the lowest bit set and run through updateChangedFlags, are used instead, so every replay sends
 * the same flag word.
 */
package app.ui.settings;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Holds exactly the arguments of one sideSymbolItem call; changedFlags is the flag word from that
 * call.
 */
public final class MemberUiState implements Function2 {
    public final SideSymbolRow state;
    public final int index;
    public final List items;
    public final boolean enabled;
    public final boolean selected;
    public final Function1 onClick;
    public final int changedFlags;

    public MemberUiState(
            SideSymbolRow state,
            int index,
            List items,
            boolean enabled,
            boolean selected,
            Function1 onClick,
            int changedFlags) {
        this.state = state;
        this.index = index;
        this.items = items;
        this.enabled = enabled;
        this.selected = selected;
        this.onClick = onClick;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).intValue();
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
        SidebarSymbolsContent.sideSymbolItem(
                this.state,
                this.index,
                this.items,
                this.enabled,
                this.selected,
                this.onClick,
                composer,
                updateChangedFlags);
        return Unit.INSTANCE;
    }
}
