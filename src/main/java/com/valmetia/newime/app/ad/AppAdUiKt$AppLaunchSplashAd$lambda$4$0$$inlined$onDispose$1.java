/*
 * Cleanup for the app-launch splash ad: when the Compose effect leaves composition, it writes a
 * debug log line and then emits the SPLASH_APP_LAUNCH placement event on the captured ad
 * controller.
 */
package com.valmetia.newime.app.ad;

import androidx.compose.runtime.DisposableEffectResult;

import app.ads.AdController;
import app.ads.AdPlacement;
import app.ads.AdSdkUtils;

public final class AppAdUiKt$AppLaunchSplashAd$lambda$4$0$$inlined$onDispose$1 implements DisposableEffectResult {
    public final /* synthetic */ AdController $host$inlined;

    public AppAdUiKt$AppLaunchSplashAd$lambda$4$0$$inlined$onDispose$1(AdController adController) {
        this.$host$inlined = adController;
    }

    @Override
    public final void dispose() {
        AdSdkUtils.INSTANCE.logDebug("splash.host disposed");
        this.$host$inlined.emitPlacementEvent(AdPlacement.SPLASH_APP_LAUNCH);
    }
}
