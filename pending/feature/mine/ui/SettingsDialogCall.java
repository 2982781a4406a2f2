/*
 * Keeps all fourteen arguments of one SubscriptionManageScreen.SubscriptionDetailsPage call,
 * together with two changed-flag words, so Compose can run the same call again when its scope is
 * invalidated. invoke hands the stored values back unchanged and in constructor order. They are
 * followed by the given composer and the two flag words, each passed through updateChangedFlags.
 */
package feature.mine.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import app.config2.CustomerServiceConfig;
import app.config2.MemberPageConfig;
import app.config2.PaymentManagement;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SettingsDialogCall implements Function2 {
    public final MemberPageConfig uiState;
    public final CustomerServiceConfig content;
    public final PaymentManagement detail;
    public final boolean enabled;
    public final String title;
    public final boolean checked;
    public final int count;
    public final Set selectedIds;
    public final Function0 onClick;
    public final Function1 onSelect;
    public final Function1 onChange;
    public final Function1 onItemClick;
    public final Function0 onRetry;
    public final Modifier modifier;
    /**
     * Compose packs several bits per parameter into each changed int, so a call with this many
     * parameters needs a second word. The two words are stored and rebuilt separately.
     */
    public final int changedFlags;
    public final int changedFlags2;

    public SettingsDialogCall(MemberPageConfig uiState, CustomerServiceConfig content, PaymentManagement detail, boolean enabled, String title, boolean checked, int count, Set selectedIds, Function0 onClick, Function1 onSelect, Function1 onChange, Function1 onItemClick, Function0 onRetry, Modifier modifier, int changedFlags, int changedFlags2) {
        this.uiState = uiState;
        this.content = content;
        this.detail = detail;
        this.enabled = enabled;
        this.title = title;
        this.checked = checked;
        this.count = count;
        this.selectedIds = selectedIds;
        this.onClick = onClick;
        this.onSelect = onSelect;
        this.onChange = onChange;
        this.onItemClick = onItemClick;
        this.onRetry = onRetry;
        this.modifier = modifier;
        this.changedFlags = changedFlags;
        this.changedFlags2 = changedFlags2;
    }

    public final Object invoke(Object p1, Object p2) {
        Composer $composer = (Composer) p1;
        ((Integer) p2).intValue();
        // Only the first word gets bit 0, the force flag; the second word goes through
        // updateChangedFlags as it is.
        int $changed = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
        int $changed1 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags2);
        SubscriptionManageScreen.SubscriptionDetailsPage(this.uiState, this.content, this.detail, this.enabled, this.title, this.checked, this.count, this.selectedIds, this.onClick, this.onSelect, this.onChange, this.onItemClick, this.onRetry, this.modifier, $composer, $changed, $changed1);
        return Unit.INSTANCE;
    }
}
