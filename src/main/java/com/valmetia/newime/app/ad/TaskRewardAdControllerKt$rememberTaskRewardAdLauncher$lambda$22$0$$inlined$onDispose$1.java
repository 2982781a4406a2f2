/*
 * Disposal step for the reward ad launcher tied to the free-VIP placement. When the Compose effect
 * leaves composition, it silences the controller's dispatch callback and cancels the pending and
 * polling jobs held in Compose state. It also clears the reward flag, emits the REWARD_FREE_VIP
 * placement event and sets both load-tracking flows to null.
 */
package com.valmetia.newime.app.ad;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.MutableStateFlow;

import androidx.compose.runtime.DisposableEffectResult;
import androidx.compose.runtime.MutableState;

import java.util.Set;

import app.ads.AdController;
import app.ads.AdPlacement;
import app.ads.RewardAdHelper;

public final class TaskRewardAdControllerKt$rememberTaskRewardAdLauncher$lambda$22$0$$inlined$onDispose$1 implements DisposableEffectResult {
    public final /* synthetic */ AdController $host$inlined;

    public final /* synthetic */ MutableStateFlow $loadTimeoutJob$inlined;

    public final /* synthetic */ MutableStateFlow $loadWatchdog$inlined;

    public final /* synthetic */ MutableState $pendingJob$delegate$inlined;

    public final /* synthetic */ MutableState $rewardFlag$delegate$inlined;

    public final /* synthetic */ MutableState $rewardPollingJob$delegate$inlined;

    public TaskRewardAdControllerKt$rememberTaskRewardAdLauncher$lambda$22$0$$inlined$onDispose$1(AdController adController, MutableStateFlow loadTimeoutJob, MutableStateFlow loadWatchdog, MutableState mutableState, MutableState mutableState2, MutableState mutableState3) {
        this.$host$inlined = adController;
        this.$loadTimeoutJob$inlined = loadTimeoutJob;
        this.$loadWatchdog$inlined = loadWatchdog;
        this.$pendingJob$delegate$inlined = mutableState;
        this.$rewardFlag$delegate$inlined = mutableState2;
        this.$rewardPollingJob$delegate$inlined = mutableState3;
    }

    @Override
    public final void dispose() {
        // Replaces the dispatch callback with one that ignores its argument and returns Unit, so
        // nothing reacts to dispatches after disposal.
        this.$host$inlined.dispatchState.set(reward -> kotlin.Unit.INSTANCE);
        Set freeVipSet = RewardAdHelper.freeVipSet;
        Job job = (Job) this.$pendingJob$delegate$inlined.getValue();
        if (job != null) {
            job.cancel(null);
        }
        RewardAdHelper.setBooleanState(this.$rewardFlag$delegate$inlined, false);
        Job job2 = (Job) this.$rewardPollingJob$delegate$inlined.getValue();
        if (job2 != null) {
            job2.cancel(null);
        }
        this.$host$inlined.emitPlacementEvent(AdPlacement.REWARD_FREE_VIP);
        this.$loadTimeoutJob$inlined.setValue(null);
        // The watchdog job is read and cancelled before the flow is set to null; clearing it first
        // would lose the only reference to the job.
        Job job4 = (Job) this.$loadWatchdog$inlined.getValue();
        if (job4 != null) {
            job4.cancel(null);
        }
        this.$loadWatchdog$inlined.setValue(null);
    }
}
