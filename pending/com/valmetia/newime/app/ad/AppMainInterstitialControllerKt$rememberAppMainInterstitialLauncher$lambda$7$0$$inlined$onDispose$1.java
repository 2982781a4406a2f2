/*
 * Cleanup that runs when a Compose disposable effect leaves composition: it cancels the
 * navigator's current navigation job, if one is set, so that work does not outlive the screen that
 * started it.
 */
package com.valmetia.newime.app.ad;

import G3.s0_2;

import androidx.compose.runtime.DisposableEffectResult;

import app.ads.RouteNavigator;

public final class AppMainInterstitialControllerKt$rememberAppMainInterstitialLauncher$lambda$7$0$$inlined$onDispose$1 implements DisposableEffectResult {
    public final /* synthetic */ RouteNavigator $host$inlined;

    public AppMainInterstitialControllerKt$rememberAppMainInterstitialLauncher$lambda$7$0$$inlined$onDispose$1(RouteNavigator routeNavigator) {
        this.$host$inlined = routeNavigator;
    }

    @Override
    public final void dispose() {
        s0_2 job = this.$host$inlined.navigationJob;
        if (job != null) {
            job.cancel(null);
        }
    }
}
