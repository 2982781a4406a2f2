/*
 * A no-argument action that feeds one callback a value picked by kind. Kind 0 passes the stored
 * flag and kind 1 passes its negation. Any other kind passes an OpenPanel for PanelType.Member
 * when the flag is set, or NoOpenPanel.INSTANCE when it is not.
 */
package app.keyboard.ui;

import app.dispatch.NoOpenPanel;
import app.dispatch.OpenPanel;
import app.dispatch.PanelType;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class BooleanCallback implements Function0 {

    /**
     * Selects the branch in invoke; values other than 0 and 1 all take the panel branch.
     */
    public final int kind;

    public final Function1 callback;

    public final boolean flag;

    public BooleanCallback(int kind, boolean flag, Function1 callback) {
        this.kind = kind;
        this.callback = callback;
        this.flag = flag;
    }

    @Override
    public final Object invoke() {
        f3.z_2 unit = f3.z_2.a;
        Function1 callback = this.callback;
        boolean flag = this.flag;
        switch (this.kind) {
            case 0:
                callback.invoke(Boolean.valueOf(flag));
                return unit;
            case 1:
                callback.invoke(Boolean.valueOf(!flag));
                return unit;
            default:
                int flags = ImeStateUtilsKt.flags;
                if (flag) {
                    callback.invoke(new OpenPanel(PanelType.Member));
                    return unit;
                }
                callback.invoke(NoOpenPanel.INSTANCE);
                return unit;
        }
    }
}
