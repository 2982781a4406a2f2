/*
 * Bundles a grant handler, a close action, two condition accessors and a reward launcher;
 * shouldShow and shouldHide each evaluate one accessor afresh on every call.
 */
package app.ads;

import app.ui3.PageCloseAction;
import app.ui3.StateAccessor;

public final class VisibilityGate {
    public final PlacementGrantHandler sponsorText;
    public final PageCloseAction returnCallback;
    public final StateAccessor showCond;
    public final StateAccessor hideCond;
    public final RewardAdLauncher rewardState;

    public VisibilityGate(PlacementGrantHandler placementGrantHandler, PageCloseAction pageCloseAction, StateAccessor showAccessor, StateAccessor hideAccessor, RewardAdLauncher rewardAdLauncher) {
        this.sponsorText = placementGrantHandler;
        this.returnCallback = pageCloseAction;
        this.showCond = showAccessor;
        this.hideCond = hideAccessor;
        this.rewardState = rewardAdLauncher;
    }

    public final boolean shouldHide() {
        // The accessor's result is cast and unboxed, so a null or non-Boolean result throws
        // instead of counting as false.
        return (Boolean) this.hideCond.invoke();
    }

    public final boolean shouldShow() {
        // Reads showCond independently of hideCond, so both may report true at once.
        return (Boolean) this.showCond.invoke();
    }
}
