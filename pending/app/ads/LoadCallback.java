/*
 * Forwards an Integer code and a String message to AdLoader2.reportError together with the
 * captured loader and G3.j value, then returns f3.z_2.a. index chooses a branch, but both branches
 * do the same thing.
 */
package app.ads;

import kotlin.jvm.functions.Function2;

public final class LoadCallback implements Function2 {
    public final int index;
    public final AdLoader2 owner;
    public final G3.j continuation;
    public LoadCallback(AdLoader2 adLoader2, G3.j j, int i) {
        this.index = i;
        this.owner = adLoader2;
        this.continuation = j;
    }
    @Override
    public final Object invoke(Object p0, Object p1) {
        switch (this.index) {
            case 0:
                // The casts throw on arguments of other types, while null values pass straight
                // through to reportError.
                Integer num = (Integer) p0;
                String str = (String) p1;
                AdLoader2.reportError(this.owner, this.continuation, num, str);
                return f3.z_2.a;
            default:
                Integer num2 = (Integer) p0;
                String str2 = (String) p1;
                AdLoader2.reportError(this.owner, this.continuation, num2, str2);
                return f3.z_2.a;
        }
    }
}
