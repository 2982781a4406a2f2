/*
 * Flow collector that asks for more list items when an emitted index reaches the end of what is
 * shown. For kind 0 the full size comes from a List held in source; otherwise it comes from the
 * orders list of a PaymentManagement. The loading flag, the shown items and the callback are fixed
 * at construction.
 */
package feature.mine.ui;

import java.util.List;

import app.config2.PaymentManagement;
import app.speech.CollectionUtils;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.flow.FlowCollector;

public final class ListGrowthCollector implements FlowCollector {
    public final int kind;
    public final boolean loading;
    public final List items;
    // a List for kind 0, a PaymentManagement otherwise
    public final Object source;
    public final Function1 onLoadMore;

    public ListGrowthCollector(List list, boolean loading, Function1 onLoadMore, int kind, Object source) {
        this.kind = kind;
        this.loading = loading;
        this.items = list;
        this.source = source;
        this.onLoadMore = onLoadMore;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        switch (this.kind) {
            case 0:
                Integer num = (Integer) value;
                // All four tests must hold: not loading, a non-null index, the index at or past
                // lastIndex of items, and fewer items than the source has. Say items holds 20, the
                // source holds 50 and lastIndex gives 19: an emitted 19 calls onLoadMore(50),
                // which is the total size, not a count to add. A null or 18 does nothing.
                if (!this.loading && num != null && num.intValue() >= CollectionUtils.lastIndex(this.items) && this.items.size() < ((List) this.source).size()) {
                    this.onLoadMore.invoke(new Integer(((List) this.source).size()));
                }
                return Unit.INSTANCE;
            default:
                Integer num2 = (Integer) value;
                if (!this.loading && num2 != null && num2.intValue() >= CollectionUtils.lastIndex(this.items) && this.items.size() < ((PaymentManagement) this.source).orders.size()) {
                    this.onLoadMore.invoke(new Integer(((PaymentManagement) this.source).orders.size()));
                }
                return Unit.INSTANCE;
        }
    }
}
