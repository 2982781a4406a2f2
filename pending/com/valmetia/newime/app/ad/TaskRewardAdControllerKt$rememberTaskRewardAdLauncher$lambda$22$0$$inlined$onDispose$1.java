package com.valmetia.newime.app.ad;

import G3.h0;

import I3.i_2;

import androidx.compose.runtime.DisposableEffectResult;
import androidx.compose.runtime.MutableState;

import java.util.Set;

import app.ui3.ConfigLambda;

import app.ads.AdController;
import app.ads.AdPlacement;
import app.ads.RewardAdHelper;

public final class TaskRewardAdControllerKt$rememberTaskRewardAdLauncher$lambda$22$0$$inlined$onDispose$1 implements DisposableEffectResult {
    public final /* synthetic */ AdController $host$inlined;

    public final /* synthetic */ i_2 $loadTimeoutJob$inlined;

    public final /* synthetic */ i_2 $loadWatchdog$inlined;

    public final /* synthetic */ MutableState $pendingJob$delegate$inlined;

    public final /* synthetic */ MutableState $rewardFlag$delegate$inlined;

    public final /* synthetic */ MutableState $rewardPollingJob$delegate$inlined;

    public TaskRewardAdControllerKt$rememberTaskRewardAdLauncher$lambda$22$0$$inlined$onDispose$1(AdController adController, i_2 loadTimeoutJob, i_2 loadWatchdog, MutableState mutableState, MutableState mutableState2, MutableState mutableState3) {
        this.$host$inlined = adController;
        this.$loadTimeoutJob$inlined = loadTimeoutJob;
        this.$loadWatchdog$inlined = loadWatchdog;
        this.$pendingJob$delegate$inlined = mutableState;
        this.$rewardFlag$delegate$inlined = mutableState2;
        this.$rewardPollingJob$delegate$inlined = mutableState3;
    }

    /**
     * Teardown when the reward launcher leaves composition. First the controller state is
     * replaced. Then the pending and polling jobs are cancelled and the reward flag is cleared.
     * The placement event goes out next, and both load jobs are handled last.
     */
    @Override
    public final void dispose() {
        this.$host$inlined.dispatchState.set(new ConfigLambda(12));
        Set freeVipSet = RewardAdHelper.freeVipSet;
        // Each job is read from its state holder and is null if none was started. Null holders are
        // skipped, not cancelled.
        h0 job = (h0) this.$pendingJob$delegate$inlined.getValue();
        if (job != null) {
            job.cancel(null);
        }
        RewardAdHelper.setBooleanState(this.$rewardFlag$delegate$inlined, false);
        h0 job2 = (h0) this.$rewardPollingJob$delegate$inlined.getValue();
        if (job2 != null) {
            job2.cancel(null);
        }
        this.$host$inlined.emitPlacementEvent(AdPlacement.REWARD_FREE_VIP);
        this.$loadTimeoutJob$inlined.p(null);
        this.$loadWatchdog$inlined.p(null);
    }
}
