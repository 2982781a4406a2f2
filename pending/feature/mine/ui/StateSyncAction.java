/*
 * Writes a subscription detail's id into a MutableState when invoked.
 */
package feature.mine.ui;

import androidx.compose.runtime.MutableState;

import app.config2.SubscriptionDetail;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class StateSyncAction implements Function0 {
    public final SubscriptionDetail detail;
    public final MutableState state;
    public final int kind;

    public StateSyncAction(SubscriptionDetail subscriptionDetail, MutableState mutableState, int kind) {
        this.kind = kind;
        this.detail = subscriptionDetail;
        this.state = mutableState;
    }

    @Override
    public final Object invoke() {
        // Kind 0 accepts a null detail and writes null. Any other kind reads detail.id directly,
        // so it needs a non-null detail or the call throws.
        switch (this.kind) {
            case 0:
                SubscriptionDetail subscriptionDetail = this.detail;
                String id = subscriptionDetail != null ? subscriptionDetail.id : null;
                this.state.setValue(id);
                return Unit.INSTANCE;
            default:
                // The id itself may still be null; it is written as is.
                this.state.setValue(this.detail.id);
                return Unit.INSTANCE;
        }
    }
}
