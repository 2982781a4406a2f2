/*
 * Supplies the index of the first item in a lazy list's current viewport, or null when nothing is
 * laid out. Each call reads the held LazyListState's layout info afresh, so the value follows
 * scrolling. The kind chosen at construction does not change the result.
 */
package feature.mine.ui;

import androidx.compose.foundation.lazy.LazyListItemInfo;
import androidx.compose.foundation.lazy.LazyListState;

import app.ime.util2.ListUtils;

import kotlin.jvm.functions.Function0;

public final class FirstVisibleIndexProvider implements Function0 {
    public final int kind;
    public final LazyListState state;

    public FirstVisibleIndexProvider(LazyListState lazyListState, int kind) {
        this.kind = kind;
        this.state = lazyListState;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // firstOrNull gives null for an empty viewport, and that null is returned as is
                // rather than an index such as 0.
                LazyListItemInfo lazyListItemInfo = (LazyListItemInfo) ListUtils.firstOrNull(this.state.getLayoutInfo().getVisibleItemsInfo());
                if (lazyListItemInfo != null) {
                    return Integer.valueOf(lazyListItemInfo.getIndex());
                }
                return null;
            default:
                LazyListItemInfo lazyListItemInfo2 = (LazyListItemInfo) ListUtils.firstOrNull(this.state.getLayoutInfo().getVisibleItemsInfo());
                if (lazyListItemInfo2 != null) {
                    return Integer.valueOf(lazyListItemInfo2.getIndex());
                }
                return null;
        }
    }
}
