/*
 * Shows a loaded ad for a host and returns either the show result or an AdDisplayMessage2 carrying
 * a short code. It first checks that the holder is not released and is still the one registered
 * under its adId in the loader's pendingAds, then picks a show path by the holder's concrete type:
 * reward, splash, banner, feed, or full-screen video. An exception from any show path is caught
 * and turned into a message through ImeUtils.sanitizeErrorCode.
 */
package app.ads;

import android.view.ViewGroup;

import androidx.activity.ComponentActivity;

import kotlin.jvm.functions.Function2;

import ad.gdt.AdListenerAdapter;
import app.ime.util2.ImeUtils;
import app.ui2.ComposeLambda4;
import app.ui3.CommonUtils;

public final class ShowAdLambda extends n3.i_2 implements Function2 {
    /**
     * scope is set by create from the first argument and read back at the start of invokeSuspend.
     */
    public Object scope;
    public final AdViewHolder handle;
    public final AdLoader2 manager;
    public final AdClientTarget host;
    public final ComposeLambda4 callback;

    public ShowAdLambda(AdViewHolder adViewHolder, AdLoader2 adLoader2, AdClientTarget adClientTarget, ComposeLambda4 composeLambda4, l3.c_2 continuation) {
        super(2, continuation);
        this.handle = adViewHolder;
        this.manager = adLoader2;
        this.host = adClientTarget;
        this.callback = composeLambda4;
    }

    @Override
    public final l3.c_2 create(Object obj, l3.c_2 continuation) {
        ShowAdLambda showAdLambda = new ShowAdLambda(this.handle, this.manager, this.host, this.callback, continuation);
        showAdLambda.scope = obj;
        return showAdLambda;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Unlike the sibling callbacks, invoke returns whatever invokeSuspend produces, so callers
        // receive the show outcome.
        return ((ShowAdLambda) create((G3.z_2) obj, (l3.c_2) obj2)).invokeSuspend(f3.z_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        G3.z_2 coroutineScope = (G3.z_2) this.scope;
        m3.a_2 suspended = m3.a_2.COROUTINE_SUSPENDED;
        CommonUtils.throwIfFailed(obj);
        AdViewHolder adViewHolder = this.handle;
        // A released holder, or one no longer registered under its adId, falls through to the
        // released_handle message.
        if (!adViewHolder.released.get()) {
            AdLoader2 adLoader2 = this.manager;
            // The == check compares identity, so an equal but different holder stored under the
            // same adId does not count.
            if (adLoader2.pendingAds.get(adViewHolder.adId) == adViewHolder) {
                AdClientTarget adClientTarget = this.host;
                Object obj2 = adClientTarget.activity;
                ViewGroup container = null;
                ComponentActivity componentActivity;
                // The activity must be a ComponentActivity; anything else, including null, ends
                // with invalid_activity before any show path runs.
                if (obj2 instanceof ComponentActivity) {
                    componentActivity = (ComponentActivity) obj2;
                } else {
                    componentActivity = null;
                }
                if (componentActivity == null) {
                    return new AdDisplayMessage2("invalid_activity");
                }
                Object obj3 = adClientTarget.host;
                // A host that is not a ViewGroup leaves container null, and the splash, banner and
                // feed paths receive that null as is.
                if (obj3 instanceof ViewGroup) {
                    container = (ViewGroup) obj3;
                }
                Object result;
                try {
                    // The instanceof checks run in this order, so a holder matching more than one
                    // type takes the first matching path.
                    if (adViewHolder instanceof TemplateAd3) {
                        result = AdLoader2.showReward(adLoader2, (TemplateAd3) adViewHolder, componentActivity, this.callback);
                    } else if (adViewHolder instanceof TemplateAdSlot) {
                        result = AdLoader2.showSplash(adLoader2, (TemplateAdSlot) adViewHolder, container, this.callback);
                    } else if (adViewHolder instanceof TemplateAd) {
                        result = AdLoader2.showBanner(adLoader2, (TemplateAd) adViewHolder, componentActivity, container, this.callback);
                    } else if (adViewHolder instanceof MediationAd) {
                        result = AdLoader2.renderFeed(adLoader2, (MediationAd) adViewHolder, componentActivity, container, this.callback);
                    } else {
                        if (!(adViewHolder instanceof TemplateAd2)) {
                            // A holder of any other type throws G3.t, which the catch below turns
                            // into a message.
                            throw new G3.t();
                        }
                        TemplateAd2 templateAd2 = (TemplateAd2) adViewHolder;
                        b1.b mediationManager = templateAd2.ad.getMediationManager();
                        // A full-screen ad is shown only when its mediation manager exists and
                        // reports ready; otherwise full_screen_not_ready is returned without
                        // showing.
                        if (mediationManager == null || !mediationManager.isReady()) {
                            result = new AdDisplayMessage2("full_screen_not_ready");
                        } else {
                            // The callback is stored on the holder and the interaction listener is
                            // set before showFullScreenVideoAd runs.
                            templateAd2.callback = this.callback;
                            AdListenerAdapter adListenerAdapter = new AdListenerAdapter(templateAd2, 7);
                            templateAd2.ad.setFullScreenVideoAdInteractionListener(adListenerAdapter);
                            templateAd2.ad.showFullScreenVideoAd(componentActivity);
                            result = AdShown.INSTANCE;
                        }
                    }
                } catch (Throwable th) {
                    result = CommonUtils.toFailure(th);
                }
                Throwable error = f3.m.a(result);
                // When f3.m.a yields a Throwable from the result, its sanitized message becomes
                // the returned message; any other result, including AdShown.INSTANCE, is returned
                // unchanged.
                return error != null ? new AdDisplayMessage2(ImeUtils.sanitizeErrorCode(error.getMessage())) : result;
            }
        }
        return new AdDisplayMessage2("released_handle");
    }
}
