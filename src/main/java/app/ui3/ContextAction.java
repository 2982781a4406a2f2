/*
 * Deferred action on a Context, chosen by kind: 0 opens the system accessibility settings, and any
 * other kind finishes the context when it is an Activity.
 */
package app.ui3;

import android.app.Activity;
import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import app.misc.SystemSettings;

public final class ContextAction implements Function0 {
    public final int kind;
    public final Context context;

    public ContextAction(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                SystemSettings.openAccessibilitySettings(this.context);
                return Unit.INSTANCE;
            default:
                // A context that is not an Activity, such as an application or service context, is
                // left alone, and the action still returns normally.
                if (this.context instanceof Activity) {
                    ((Activity) this.context).finish();
                }
                return Unit.INSTANCE;
        }
    }
}
