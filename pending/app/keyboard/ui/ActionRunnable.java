/*
 * Bundles one of several deferred actions into a no-argument Kotlin function. The variant field
 * picks, at invoke time, which action runs and how target, value and payload are cast. The
 * constructors only store fields and invoke does all the work. Every variant returns Unit except
 * 4, which returns the array it builds.
 */
package app.keyboard.ui;

import androidx.compose.foundation.pager.PagerState;

import java.io.IOException;
import java.util.List;

import app.ime.util2.ListUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ActionRunnable implements Function0 {
    public final int variant;
    public final Object target;
    public final int value;
    public final Object payload;

    /**
     * Always fixes variant 4, so case 4 can read target as a String and payload as a U3.y_2.
     */
    public ActionRunnable(int i, String str, U3.y_2 descriptor) {
        this.variant = 4;
        this.value = i;
        this.target = str;
        this.payload = descriptor;
    }

    /**
     * This and the next constructor differ only in parameter order, and both take the variant
     * last. Any variant other than 0 to 4 reaches the default branch.
     */
    public ActionRunnable(Object obj, int i, Object obj2, int i2) {
        this.variant = i2;
        this.target = obj;
        this.value = i;
        this.payload = obj2;
    }

    public ActionRunnable(Object obj, Object obj2, int i, int i2) {
        this.variant = i2;
        this.target = obj;
        this.payload = obj2;
        this.value = i;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                ((Function2) this.target).invoke(Integer.valueOf(this.value), (BridgeMessage) this.payload);
                return Unit.INSTANCE;
            case 1:
                List list = (List) this.target;
                // When the lookup gives null, the state keeps its previous value.
                String str = (String) ListUtils.getOrNull(this.value, list);
                if (str != null) {
                    ((ContactsAction) this.payload).state.setValue(str);
                }
                return Unit.INSTANCE;
            case 2:
                G3.C_2.x((CoroutineScope) this.target, null, null, new ScrollToPageAction((PagerState) this.payload, this.value, null), 3);
                return Unit.INSTANCE;
            case 3:
                String str2 = ((LongPressOption) ((LongPressSelectionSpec) this.payload).options.get(this.value)).value;
                ((Function1) this.target).invoke(str2);
                return Unit.INSTANCE;
            case 4:
                // Fills an array of value elements, each made by j4.g.f from a name built as
                // target, a dot, then the matching entry of payload.e. For example, target "Key"
                // with e[0] "row" gives "Key.row". payload.e needs at least value entries, and a
                // value of 0 yields an empty array.
                int i = this.value;
                S3.g[] serialDescriptorArr = new S3.g[i];
                for (int i2 = 0; i2 < i; i2++) {
                    serialDescriptorArr[i2] = j4.g.f(((String) this.target) + '.' + ((U3.y_2) this.payload).e[i2], S3.l.f, new S3.g[0]);
                }
                return serialDescriptorArr;
            default:
                f4.p_2 connection = (f4.p_2) this.target;
                int i3 = this.value;
                f4.b errorCode = (f4.b) this.payload;
                try {
                    connection.x.m(i3, errorCode);
                } catch (IOException e) {
                    connection.getClass();
                    f4.b protocolError = f4.b.PROTOCOL_ERROR;
                    connection.b(protocolError, protocolError, e);
                }
                return Unit.INSTANCE;
        }
    }
}
