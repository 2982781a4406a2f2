/*
 * Replays a KeyboardKeyLayouts.sideColumn call with the Composer passed to invoke. It forwards the
 * twelve captured values in the constructor's parameter order, followed by three int masks.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import java.util.List;

import app.ui.KeyboardSkin;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Restart callback for sideColumn. The long values are primitive, but revision is a boxed Long and
 * may be null.
 */
public final class ButtonLambda implements Function2 {
    /**
     * Fields are declared in a different order from the constructor. invoke follows the
     * constructor order, which is the order sideColumn takes.
     */
    public final List items;
    public final boolean enabled;
    public final KeyboardSkin skin;
    public final float width;
    public final long fontSize;
    public final Function2 onItemClick;
    public final Modifier modifier;
    public final long background;
    public final Long revision;
    public final Function0 onStepBack;
    public final long textColor;
    public final float itemHeight;
    /**
     * changed and changed1 are change masks converted in invoke, while defaults is handed to
     * sideColumn unchanged.
     */
    public final int changed;
    public final int changed1;
    public final int defaults;

    /**
     * Several long parameters and two float parameters sit near each other, so a reordered pair
     * would still compile. Check positions against sideColumn when editing.
     */
    public ButtonLambda(List items, KeyboardSkin skin, Function2 onItemClick, Function0 onStepBack, Modifier modifier, long background, Long revision, float width, long fontSize, float itemHeight, long textColor, boolean enabled, int changed, int changed1, int defaults) {
        this.items = items;
        this.skin = skin;
        this.onItemClick = onItemClick;
        this.onStepBack = onStepBack;
        this.modifier = modifier;
        this.background = background;
        this.revision = revision;
        this.width = width;
        this.fontSize = fontSize;
        this.itemHeight = itemHeight;
        this.textColor = textColor;
        this.enabled = enabled;
        this.changed = changed;
        this.changed1 = changed1;
        this.defaults = defaults;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // Only changed gets its lowest bit forced, and changed1 goes through updateChangedFlags as
        // it is.
        KeyboardKeyLayouts.sideColumn(this.items, this.skin, this.onItemClick, this.onStepBack, this.modifier, this.background, this.revision, this.width, this.fontSize, this.itemHeight, this.textColor, this.enabled, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), RecomposeScopeImplKt.updateChangedFlags(this.changed1), this.defaults);
        return Unit.INSTANCE;
    }
}
