/*
 * Cleanup for an inline ad slot: when the Compose effect leaves composition, it passes the
 * captured placement to the ad controller's emitPlacementEvent, so the controller hears about that
 * placement once the slot is gone.
 */
package com.valmetia.newime.app.ad;

import androidx.compose.runtime.DisposableEffectResult;

import app.ads.AdController;
import app.ads.AdPlacement;

public final class AppAdUiKt$AppInlineAd$lambda$11$0$$inlined$onDispose$1 implements DisposableEffectResult {
    public final /* synthetic */ AdController $host$inlined;

    public final /* synthetic */ AdPlacement $event$inlined;

    public AppAdUiKt$AppInlineAd$lambda$11$0$$inlined$onDispose$1(AdController adController, AdPlacement adPlacement) {
        this.$host$inlined = adController;
        this.$event$inlined = adPlacement;
    }

    @Override
    public final void dispose() {
        this.$host$inlined.emitPlacementEvent(this.$event$inlined);
    }
}
