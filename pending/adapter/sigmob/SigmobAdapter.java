/*
 * Bridges the Sigmob WindAds SDK into a mediation layer that passes integer-keyed SparseArray
 * messages. applyFunction dispatches on a function id. The init id parses the payload into an
 * SdkSettings, logs it, announces the adapter to the host and starts the SDK while it is not yet
 * marked initialized. Other ids return SDK version or token strings, or reapply privacy flags.
 * initSdk configures WindAds from currentConfig and hands an InitCallbackImpl to the SDK. The
 * report methods answer through config.getFunction(), so config must first be set by the init
 * branch.
 */
package adapter.sigmob;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.sigmob.windad.WindAdOptions;
import com.sigmob.windad.WindAds;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import adapter.core.AdFactoryBase;
import adapter.core.MediationSlotUtil;
import app.misc.AppUtils2;
import app.model.SdkSettings;
import app.telemetry.InitCallbackImpl;
import app.telemetry.TelemetryUploader;
import app.ui3.UrlUtils;
import app.util.MathUtils;

import org.json.JSONObject;

/**
 * config is replaced on every init call, and currentConfig is pointed at the same object just
 * before initSdk runs, so initSdk and the privacy branch read the settings from the latest init.
 */
public final class SigmobAdapter extends AdFactoryBase {

    public SdkSettings config;
    /**
     * Checked under the class-wide lock at init time; when true, a repeat init call only reports
     * completion instead of starting the SDK again.
     */
    public volatile boolean initialized;
    /**
     * Passed to setAdult both at init and on privacy updates; a nonzero age value in the privacy
     * branch forces it to false.
     */
    public boolean adult;
    public SdkSettings currentConfig;

    /**
     * Returns quietly on a null context or app id; the app key may be null. Every exception,
     * including one from the SDK, is caught and passed to reportInitError. Callers hear of the outcome only through
     * reportInitError or the callback passed to init.
     */
    public final void initSdk(Context context, String appId, String appKey) {
        if (context == null) return;
        if (appId == null) return;
        try {
            // The start time is taken before any SDK setup and handed to the init callback
            // together with the shared WindAds instance.
            long startTime = System.currentTimeMillis();
            WindAds sharedAds = WindAds.sharedAds();

            // 设置是否允许个性化广告
            sharedAds.setPersonalizedAdvertisingOn(!currentConfig.isPersonalAdsLimited());

            // 设置是否是成人游戏
            sharedAds.setAdult(adult);

            WindAdOptions windAdOptions = new WindAdOptions(appId, appKey);
            // The controller is optional. If AdSessionHolder's constructor throws, null is set on
            // the options, and if setting the controller throws, init carries on without it.
            try {
                AdSessionHolder controller;
                try {
                    controller = new AdSessionHolder(this);
                } catch (Throwable e) {
                    e.printStackTrace();
                    controller = null;
                }
                windAdOptions.setCustomController(controller);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // Logs, at error level under the tag Tme, the location, app list, phone state, OAID
            // and Android ID values that currentConfig returns.
            Log.e("Tme", "sigmob l:" + currentConfig.getLocation() + " a:" +
                    currentConfig.getApplist() + " p:" + currentConfig.getPhoneState() +
                    " o:" + currentConfig.getOaid() + " a:" + currentConfig.getAndroidId());

            final String MIN_VERSION = "4.21.1";
            // The SDK is started only when MathUtils.isVersionAtLeast accepts 4.21.1; otherwise
            // the host hears of the failure through reportInitError.
            if (!MathUtils.isVersionAtLeast(MIN_VERSION)) {
                reportInitError("sigmob init fail: version " + WindAds.getVersion() + " should be greater than " + MIN_VERSION);
            } else {
                InitCallbackImpl initCallback = new InitCallbackImpl();
                initCallback.adapter = this;
                initCallback.windAds = sharedAds;
                initCallback.startTime = startTime;
                sharedAds.init(context, windAdOptions, initCallback);
            }
        } catch (Throwable e) {
            reportInitError("sigmob init fail: " + e);
        }
    }

    @Override
    public final SparseArray get() {
        return null;
    }

    @Override
    public final Object applyFunction(int functionId, SparseArray array, Class returnClass) {
        // Init branch. It builds a fresh SdkSettings from the payload, logs it, announces this
        // adapter and then starts or confirms SDK init.
        if (functionId == 8240) {
            final Context context = (Context) UrlUtils.valueAs(array.get(8009), Context.class, null);

            // The nested payload under 8424 becomes the settings cache. Its entries 8457 and 8475
            // fill extras and settings only when present, so this code leaves either one untouched
            // when it is absent.
            final SparseArray cacheVar = MediationSlotUtil.toSparseArray(UrlUtils.valueAs(array.get(8424), Object.class, null));
            config = new SdkSettings(3);
            if (cacheVar != null) {
                config.cache = cacheVar;
                Object cacheVarTmpVar1 = UrlUtils.valueAs(cacheVar.get(8457), Object.class, null);
                if (cacheVarTmpVar1 != null) {
                    config.extras = MediationSlotUtil.toSparseArray(cacheVarTmpVar1);
                }

                Object cacheVarTmpVar2 = UrlUtils.valueAs(cacheVar.get(8475), Object.class, null);
                if (cacheVarTmpVar2 != null) {
                    config.settings = MediationSlotUtil.toSparseArray(cacheVarTmpVar2);
                }
            }

            final SparseArray cache = config.cache;
            // Debug logging is switched on process-wide from cache key 1, and it defaults to false
            // when the cache or that entry is missing.
            AppUtils2.isDebug = cache != null
                    ? ((Boolean) UrlUtils.valueAs(cache.get(1), Boolean.class, Boolean.FALSE)).booleanValue() : false;
            // The block below only logs. Each read is guarded by a cache or isReady check and
            // falls back to an empty string, null, 0 or an empty map.
            AppUtils2.logDefaultInfo("---------  sdk 初始化信息 start ----");
            AppUtils2.logDefaultInfo("isDebug："
                    + (cache != null ? ((Boolean) UrlUtils.valueAs(cache.get(1), Boolean.class, Boolean.FALSE)).booleanValue() : false)
                    + "getClassName："
                    + (config.isReady() ? (String) UrlUtils.valueAs(cache.get(8010), String.class, null) : "")
                    + "getAppId："
                    + (config.isReady() ? (String) UrlUtils.valueAs(config.cache.get(3), String.class, null) : null)
                    + "getAppName："
                    + (config.isReady() ? (String) UrlUtils.valueAs(cache.get(8), String.class, null) : "")
                    + "getADNName："
                    + (config.isReady() ? (String) UrlUtils.valueAs(cache.get(8003), String.class, null) : "")
                    + "getAppKey："
                    + (config.isReady() ? (String) UrlUtils.valueAs(config.cache.get(8005), String.class, null) : "")
                    + "getInitCallback：" + config.getFunction());
            AppUtils2.logDefaultInfo("getAgeGroup："
                    + (config.isReady() ? ((Integer) UrlUtils.valueAs(config.cache.get(7), Integer.class, 0)).intValue() : 0));
            AppUtils2.logDefaultInfo("isCustom：false");
            AppUtils2.logDefaultInfo("getKsAdapterVersion："
                    + (cache != null ? (String) UrlUtils.valueAs(cache.get(8410), String.class, null) : "")
                    + "getGromoreVersion："
                    + (cache != null ? (String) UrlUtils.valueAs(cache.get(8411), String.class, null) : "")
                    + "getBaiduAdapterVersion："
                    + (cache != null ? (String) UrlUtils.valueAs(cache.get(8413), String.class, null) : "")
                    + "getGdtAdapterVersion："
                    + (cache != null ? (String) UrlUtils.valueAs(cache.get(8414), String.class, null) : "")
                    + "getSigmobAdapterVersion："
                    + (cache != null ? (String) UrlUtils.valueAs(cache.get(8417), String.class, null) : "")
                    + "getMap："
                    + (cache != null ? (Map) UrlUtils.valueAs(cache.get(8425), Map.class, null) : new HashMap()));
            AppUtils2.logDefaultInfo("---------  sdk 初始化信息 end ----");

            config.logPrivacySettings();
            AppUtils2.logDefaultInfo("---------  sdk 聚合信息 start ----");

            final SparseArray extras = config.extras;
            AppUtils2.logDefaultInfo(
                    "getHttps："
                            + (extras != null ? ((Boolean) UrlUtils.valueAs(extras.get(8458), Boolean.class, Boolean.FALSE)).booleanValue() : false)
                            + "getWxAppId："
                            + (extras != null ? (String) UrlUtils.valueAs(extras.get(8459), String.class, null) : "")
                            + "getPublisherDid："
                            + (extras != null ? (String) UrlUtils.valueAs(extras.get(8460), String.class, null) : "")
                            + "isOpenAdnTest："
                            + (extras != null ? ((Boolean) UrlUtils.valueAs(extras.get(8461), Boolean.class, Boolean.FALSE)).booleanValue() : false)
                            + "getLocalExtra："
                            + (extras != null ? (Map) UrlUtils.valueAs(extras.get(8462), Map.class, null) : new HashMap()));
            AppUtils2.logDefaultInfo("getCustomLocalConfig："
                    + (extras != null ? (JSONObject) UrlUtils.valueAs(extras.get(8463), JSONObject.class, null) : null));
            AppUtils2.logDefaultInfo(
                    "getOpensdkVer："
                            + (extras != null ? (String) UrlUtils.valueAs(extras.get(8464), String.class, null) : "")
                            + "isWxInstalled："
                            + (extras != null ? ((Boolean) UrlUtils.valueAs(extras.get(8465), Boolean.class, Boolean.FALSE)).booleanValue() : false)
                            + "isSupportH265："
                            + (extras != null ? ((Boolean) UrlUtils.valueAs(extras.get(8466), Boolean.class, Boolean.FALSE)).booleanValue() : false)
                            + "isSupportSplashZoomout："
                            + (extras != null ? ((Boolean) UrlUtils.valueAs(extras.get(8467), Boolean.class, Boolean.FALSE)).booleanValue() : false));

            AppUtils2.logDefaultInfo("---------  sdk 聚合信息 end ----");


            // Before the SDK starts, the host callback receives a message that carries this
            // adapter under 8021.
            final Function functionTmpVar = config.getFunction();
            if (functionTmpVar != null) {
                final SparseArray initializedSparseArray = new SparseArray();
                initializedSparseArray.put(-99999987, 8266);
                initializedSparseArray.put(-99999985, Void.class);
                initializedSparseArray.put(8021, this);
                functionTmpVar.apply(initializedSparseArray);
            }

            // currentConfig is swapped in before initSdk, because initSdk reads it for the
            // personalization flag.
            currentConfig = config;
            // When the settings are not ready, the app key becomes an empty string and the app id
            // becomes null. With a null id, initSdk returns without doing anything.
            final String appKey = config.isReady() ? (String) UrlUtils.valueAs(config.cache.get(8005), String.class, null) : "";
            final String appId = config.isReady() ? (String) UrlUtils.valueAs(config.cache.get(3), String.class, null) : null;
            // The lock is on the class, so two adapters cannot run this check at once. While
            // initialized is false, each call starts initSdk again; once it is true, the caller is
            // told at once that init is done.
            synchronized (SigmobAdapter.class) {
                if (!initialized) {
                    initSdk(context, appId, appKey);
                } else {
                    notifyInitDone();
                }
            }
        }

        // Returns the version the SDK reports, or 0.0 if asking for it throws.
        if (functionId == 8104) {
            try {
                return WindAds.getVersion();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return "0.0";
        }

        // Privacy update. It replaces currentConfig.settings when the payload has them and logs
        // them, then pushes the personalization and adult flags to the SDK, but only after init. A
        // nonzero value at cache key 7 forces adult to false; for example, 1 leads to
        // setAdult(false).
        if (functionId == 8124) {
            Object settings = UrlUtils.valueAs(array.get(8517), Object.class, null);
            if (settings != null) {
                currentConfig.settings = MediationSlotUtil.toSparseArray(settings);
            }
            currentConfig.logPrivacySettings();
            if ((currentConfig.isReady()
                    ? ((Integer) UrlUtils.valueAs(currentConfig.cache.get(7), Integer.class, 0)).intValue() : 0) != 0) {
                adult = false;
            }
            try {
                if (initialized) {
                    WindAds sharedAds = WindAds.sharedAds();
                    sharedAds.setPersonalizedAdvertisingOn(!currentConfig.isPersonalAdsLimited());
                    sharedAds.setAdult(adult);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Returns cache entry 8411, the same entry logged as the Gromore version above, or an
        // empty string when there is no cache.
        if (functionId == 8105) {
            final SparseArray cacheVar = currentConfig.cache;
            return cacheVar != null ? (String) UrlUtils.valueAs(cacheVar.get(8411), String.class, null) : "";
        }
        // If the token call throws, control falls through the remaining checks and the method
        // returns null.
        if (functionId == 8102) {
            try {
                return WindAds.sharedAds().getSDKToken();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Returns a fixed string that does not depend on the installed SDK.
        if (functionId == 8101) {
            return "4.25.14.1";
        }
        // Unmatched ids end here with null. So do the init and privacy branches, which never
        // return a value.
        return null;
    }

    /**
     * Sends an init failure to the host. The inner array holds FALSE, code 80000 and the message,
     * and the outer message carries it under two keys along with a TelemetryUploader built from
     * the same text. Nothing is sent when config has no callback function.
     */
    public final void reportInitError(String error) {
        final Function functionTmpVar1 = config.getFunction();
        if (functionTmpVar1 != null) {
            final SparseArray error1 = new SparseArray();
            error1.put(-999903, Boolean.FALSE);
            error1.put(-999900, 80000);
            error1.put(-999901, error);
            final SparseArray telemetry = new SparseArray();
            telemetry.put(-99999987, 8123);
            telemetry.put(-99999985, Void.class);
            telemetry.put(8022, new TelemetryUploader(10, error, MediationSlotUtil.source));
            telemetry.put(-999902, error1);
            telemetry.put(-99999979, error1);
            functionTmpVar1.apply(telemetry);
        }
    }

    /**
     * Forwards an event id and two timestamps to the host callback; nothing happens when there is
     * no callback function.
     */
    public final void reportStats(int event, long adnAt, long wallAt) {
        final Function functionTmpVar1 = config.getFunction();
        if (functionTmpVar1 != null) {
            final SparseArray stats = new SparseArray();
            stats.put(-99999987, 8270);
            stats.put(-99999985, Void.class);
            stats.put(8557, event);
            stats.put(8555, adnAt);
            stats.put(8556, wallAt);
            functionTmpVar1.apply(stats);
        }
    }

    /**
     * Tells the host that init finished, using the same layout as the earlier announcement but a
     * different message id.
     */
    public final void notifyInitDone() {
        final Function functionTmpVar2 = config.getFunction();
        if (functionTmpVar2 != null) {
            final SparseArray initializedSparseArray = new SparseArray();
            initializedSparseArray.put(-99999987, 8122);
            initializedSparseArray.put(-99999985, Void.class);
            initializedSparseArray.put(8021, SigmobAdapter.this);
            functionTmpVar2.apply(initializedSparseArray);
        }
    }
}
