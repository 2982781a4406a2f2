/*
 * Defers one call of the callback with the captured string. Kind 0 and every other kind make the
 * same call and return f3.z_2.a, so kind has no effect on the outcome.
 */
package app.ui3;

import kotlin.jvm.functions.Function0;

public final class StringCallbackAction implements Function0 {
    public final int kind;
    public final CloseMinePageAction callback;
    public final String value;

    public StringCallbackAction(CloseMinePageAction closeMinePageAction, String str, int i) {
        this.kind = i;
        this.callback = closeMinePageAction;
        this.value = str;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.callback.invoke(this.value);
                return f3.z_2.a;
            default:
                this.callback.invoke(this.value);
                return f3.z_2.a;
        }
    }
}
