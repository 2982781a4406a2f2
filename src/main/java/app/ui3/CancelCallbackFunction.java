/*
 * A Function1 that cancels the wrapped OkHttp Call whenever it is invoked, regardless of its kind.
 * Kind 1 casts its argument to Throwable, so for that kind the argument must be a Throwable or
 * null, or a ClassCastException is thrown.
 */
package app.ui3;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import okhttp3.Call;

public final class CancelCallbackFunction implements Function1 {
    public final int kind;
    public final Call call;

    public CancelCallbackFunction(Call call, int kind) {
        this.kind = kind;
        this.call = call;
    }

    @Override
    public final Object invoke(Object obj) {
        // The same Unit instance is returned by every branch.
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                this.call.cancel();
                return unit;
            case 1:
                Throwable it = (Throwable) obj;
                this.call.cancel();
                return unit;
            default:
                this.call.cancel();
                return unit;
        }
    }
}
