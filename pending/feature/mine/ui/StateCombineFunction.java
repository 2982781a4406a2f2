/*
 * Combining step that turns the latest list, session, member page config, reward assets and
 * customer service config into one MineContentSnapshot. It takes five inputs, or six counting the
 * continuation. invoke creates a new instance per call, stores the five values in its fields and
 * runs the body at once. From the member config only the size of its benefits list is kept, and
 * from the customer service config only content.entries.
 */
package feature.mine.ui;

import java.util.List;

import app.config2.CustomerServiceConfig;
import app.config2.MemberPageConfig;
import app.remote.ClientSession;
import app.ui3.CommonUtils;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function6;

import reward.RewardAssets;

public final class StateCombineFunction extends SuspendLambda implements Function6 {
    public List items;
    public ClientSession order;
    public MemberPageConfig cart;
    public RewardAssets user;
    public CustomerServiceConfig config;

    public StateCombineFunction(Continuation $completion) {
        super(6, $completion);
    }

    public final Object invokeSuspend(Object p1) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        CommonUtils.throwIfFailed(p1);
        List itemList = this.items;
        ClientSession orderCount = this.order;
        MemberPageConfig cartCount = this.cart;
        RewardAssets userStats = this.user;
        CustomerServiceConfig faq = this.config;
        // cart and config are dereferenced without a null check, so a null for either throws here.
        // items, order and user go into the snapshot as given.
        int cartSize = cartCount.benefits.size();
        List faqEntries = faq.content.entries;
        return new MineContentSnapshot(itemList, orderCount, cartSize, userStats, faqEntries);
    }

    public final Object invoke(Object p1, Object p2, Object p3, Object p4, Object p5, Object p6) {
        StateCombineFunction combined = new StateCombineFunction((Continuation) p6);
        combined.items = (List) p1;
        combined.order = (ClientSession) p2;
        combined.cart = (MemberPageConfig) p3;
        combined.user = (RewardAssets) p4;
        combined.config = (CustomerServiceConfig) p5;
        return combined.invokeSuspend(Unit.INSTANCE);
    }
}
