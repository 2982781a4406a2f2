/*
 * Handles a choice between a subscription tab and an order tab shown in a pager. Case 0 targets
 * the subscription tab and any other index targets the order tab. Each branch derives the key of
 * the page now shown, asks AnnouncementDialogs.pickIfDifferent for an announcement with the
 * matching title and passes any result to onTabSelected. It then hands the scope and a new
 * HandwritingPauseProvider or OffsetLambda, built on the pager state, to G3.C_2.x.
 */
package feature.mine.ui;

import androidx.compose.foundation.pager.PagerState;

import app.ui2.AnnouncementDialogs;
import app.ui2.AnnouncementType;
import app.ui2.UiAnnouncement;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineScope;

public final class TabSelectionAction implements Function0 {
    public final int caseIndex;
    public final PagerState pagerState;
    public final Function1 onTabSelected;
    public final CoroutineScope scope;

    public TabSelectionAction(PagerState pagerState, Function1 onTabSelected, CoroutineScope scope, int caseIndex) {
        this.caseIndex = caseIndex;
        this.pagerState = pagerState;
        this.onTabSelected = onTabSelected;
        this.scope = scope;
    }

    public final Object invoke() {
        Unit result = Unit.INSTANCE;
        CoroutineScope coroutineScope = this.scope;
        Function1 onTabSelected = this.onTabSelected;
        String subscribeKey = "subscribe";
        String selectedKey = "order";
        PagerState pagerState = this.pagerState;
        switch (this.caseIndex) {
            case 0: {
                String currentKey;
                // Example: on page 1 the current key is the order key, so pickIfDifferent receives
                // the order key first and the subscription key second.
                if (pagerState.getCurrentPage() == 0) {
                    currentKey = subscribeKey;
                } else {
                    currentKey = selectedKey;
                }

                String it = currentKey;
                // Reading the constants makes sure the enum class is initialised.
                AnnouncementType[] types = AnnouncementType.values();
                UiAnnouncement announcement = AnnouncementDialogs.pickIfDifferent(it, subscribeKey, new UiAnnouncement("tab.mine.subscription", "订阅详情", null, 12));
                // onTabSelected runs only when pickIfDifferent returns an announcement. Its return
                // value is cast to AutoCloseable, which throws if the callback returns a non-null
                // value of another type.
                if (announcement != null) {
                    AutoCloseable closeable = (AutoCloseable) onTabSelected.invoke(announcement);
                }

                // The pager state goes on together with the scope only after the announcement step
                // has finished.
                G3.C_2.x(coroutineScope, null, null, new HandwritingPauseProvider(pagerState, null), 3);
                return result;
            }
            default: {
                String currentKey;
                // This mirrors the test in case 0 with the same mapping: page 0 gives the
                // subscription key and any other page gives the order key.
                if (pagerState.getCurrentPage() != 0) {
                    currentKey = "order";
                } else {
                    currentKey = subscribeKey;
                }

                String key = currentKey;
                // Reading the constants makes sure the enum class is initialised.
                AnnouncementType[] types = AnnouncementType.values();
                UiAnnouncement announcement = AnnouncementDialogs.pickIfDifferent(key, "order", new UiAnnouncement("tab.mine.subscription", "订单详情", null, 12));
                if (announcement != null) {
                    AutoCloseable closeable = (AutoCloseable) onTabSelected.invoke(announcement);
                }

                G3.C_2.x(coroutineScope, null, null, new OffsetLambda(pagerState, null), 3);
                return result;
            }
        }
    }
}
