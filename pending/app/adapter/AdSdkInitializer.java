/*
 * Adapts a GDT ad SDK to a host that calls applyFunction with an integer id and a SparseArray of
 * keyed arguments. Id 8240 builds an SdkSettings from the host's nested arrays, logs it, passes
 * this object back through the settings' callback function, and then starts initialization on a
 * lazily created ButtonSlot. Other ids return a version string, extra info, an SDK version, the
 * result of an open-or-install dialog, or push a new settings array. Ids 8105 and 8124 and the
 * three report methods read config or pendingConfig, so 8240 must have run first. When the
 * ButtonSlot is in async mode or has no sdk yet, queries go through TaskRunner futures with short
 * timeouts.
 */
package app.adapter;

import app.speech.CollectionUtils;

import android.content.Context;
import android.util.SparseArray;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.status.SDKStatus;

import app.ime.util2.MiscUtilsKt;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import app.ui3.AdCallbackAdapter;

import org.json.JSONObject;

import app.gdtsdk.ButtonSlot;
import app.gdtsdk.CacheValue;
import app.gdtsdk.ClockSource;
import app.gdtsdk.TaskRunner;

import app.model.SdkSettings;
import app.sdk.AnnouncementObserver;
import app.bridge.AdSessionHolder;
import app.bridge.SparseArrayConverter;

public final class AdSdkInitializer extends AdSessionHolder {
    /**
     * Created on first use by getSdkInstance; volatile so the double-checked lock there hands
     * other threads a fully built object.
     */
    public volatile ButtonSlot sdkInstance;
    /**
     * Settings from the last 8240 call; notifyInit, reportInitFailure and reportLoadStats
     * dereference it to reach the host callback, so they throw NullPointerException before 8240
     * has run.
     */
    public SdkSettings config;
    /**
     * Aliases config after 8240; 8105 reads its cache and 8124 replaces its settings array before
     * reapplying it.
     */
    public SdkSettings pendingConfig;
    /**
     * Read under the class lock in 8240: false starts SDK init, true only replays the init
     * callback through notifyInit.
     */
    public volatile boolean initialized;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating a ButtonSlot.
     */
    public final ButtonSlot getSdkInstance() {
        if (this.sdkInstance == null) {
            synchronized (ButtonSlot.class) {
                if (this.sdkInstance == null) {
                    this.sdkInstance = new ButtonSlot();
                }
            }
        }
        return this.sdkInstance;
    }

    @Override
    public final Object applyFunction(int funcId, SparseArray data, Class returnType) {
        // Starting value is the default for returnType, so an id matching no branch below returns
        // that default.
        Object result = MiscUtilsKt.defaultValueFor(returnType);

        if (funcId == 8240) {
            // Key 8009 carries the Context and 8424 the nested info array; a value of the wrong
            // type becomes null.
            Context context = (Context) MiscUtilsKt.castOrDefault(data.get(8009), Context.class, null);
            SparseArray cmpInfo = SparseArrayConverter.toSparseArray(MiscUtilsKt.castOrDefault(data.get(8424), Object.class, null));

            SdkSettings sdkSettings = new SdkSettings(7);
            // When the info array exists it becomes cache, and its entries 8457 and 8475, if
            // present, become extras and settings; otherwise all three stay as the constructor
            // left them.
            if (cmpInfo != null) {
                sdkSettings.cache = cmpInfo;
                Object extras = MiscUtilsKt.castOrDefault(cmpInfo.get(8457), Object.class, null);
                if (null != extras) sdkSettings.extras = SparseArrayConverter.toSparseArray(extras);

                Object customData = MiscUtilsKt.castOrDefault(cmpInfo.get(8475), Object.class, null);
                if (null != customData) sdkSettings.settings = SparseArrayConverter.toSparseArray(customData);
            }

            // Debug logging is on only when cache exists and its key 1 holds Boolean true; a
            // missing or non-Boolean value gives false.
            CollectionUtils.debug = sdkSettings.cache != null ? ((Boolean) MiscUtilsKt.castOrDefault(sdkSettings.cache.get(1), Boolean.class, Boolean.FALSE)).booleanValue() : false;
            // The log lines down to the end marker only read the settings; each lookup falls back
            // to an empty string, false, 0, null or an empty map when its array is missing.
            CollectionUtils.log("---------  sdk 初始化信息 start ----");
            CollectionUtils.log("isDebug：" + (sdkSettings.cache != null ? ((Boolean) MiscUtilsKt.castOrDefault(sdkSettings.cache.get(1), Boolean.class, Boolean.FALSE)).booleanValue() : false));
            CollectionUtils.log("getClassName：" + (sdkSettings.hasAnyCache() ? (String) MiscUtilsKt.castOrDefault(sdkSettings.cache.get(8010), String.class, null) : "") + "getAppId：" + sdkSettings.getCachedName());
            CollectionUtils.log("getAppName：" + (sdkSettings.hasAnyCache() ? (String) MiscUtilsKt.castOrDefault(sdkSettings.cache.get(8), String.class, null) : "") + "getADNName：" + (sdkSettings.hasAnyCache() ? (String) MiscUtilsKt.castOrDefault(sdkSettings.cache.get(8003), String.class, null) : "") + "getAppKey：" + (sdkSettings.hasAnyCache() ? (String) MiscUtilsKt.castOrDefault(sdkSettings.cache.get(8005), String.class, null) : "") + "getInitCallback：" + sdkSettings.getFunction());
            CollectionUtils.log("getAgeGroup：" + (sdkSettings.hasAnyCache() ? (Integer) MiscUtilsKt.castOrDefault(sdkSettings.cache.get(7), Integer.class, 0) : 0));
            CollectionUtils.log("isCustom：false");
            CollectionUtils.log("getKsAdapterVersion：" + (sdkSettings.cache != null ? (String) MiscUtilsKt.castOrDefault(sdkSettings.cache.get(8410), String.class, null) : "") + "getGromoreVersion：" + (sdkSettings.cache != null ? (String) MiscUtilsKt.castOrDefault(sdkSettings.cache.get(8411), String.class, null) : "") + "getBaiduAdapterVersion：" + (sdkSettings.cache != null ? (String) MiscUtilsKt.castOrDefault(sdkSettings.cache.get(8413), String.class, null) : "") + "getGdtAdapterVersion：" + (sdkSettings.cache != null ? (String) MiscUtilsKt.castOrDefault(sdkSettings.cache.get(8414), String.class, null) : "") + "getSigmobAdapterVersion：" + (sdkSettings.cache != null ? (String) MiscUtilsKt.castOrDefault(sdkSettings.cache.get(8417), String.class, null) : "") + "getMap：" + (sdkSettings.cache != null ? (Map) MiscUtilsKt.castOrDefault(sdkSettings.cache.get(8425), Map.class, null) : new HashMap()));

            CollectionUtils.log("---------  sdk 初始化信息 end ----");
            sdkSettings.logPrivacySettings();
            CollectionUtils.log("---------  sdk 聚合信息 start ----");
            CollectionUtils.log("getHttps：" + (sdkSettings.extras != null ? ((Boolean) MiscUtilsKt.castOrDefault(sdkSettings.extras.get(8458), Boolean.class, Boolean.FALSE)).booleanValue() : false));
            CollectionUtils.log("getWxAppId：" + (sdkSettings.extras != null ? (String) MiscUtilsKt.castOrDefault(sdkSettings.extras.get(8459), String.class, null) : "") + "getPublisherDid：" + (sdkSettings.extras != null ? (String) MiscUtilsKt.castOrDefault(sdkSettings.extras.get(8460), String.class, null) : "") + "isOpenAdnTest：" + (sdkSettings.extras != null ? ((Boolean) MiscUtilsKt.castOrDefault(sdkSettings.extras.get(8461), Boolean.class, Boolean.FALSE)).booleanValue() : false));
            CollectionUtils.log("getLocalExtra：" + (sdkSettings.extras != null ? (Map) MiscUtilsKt.castOrDefault(sdkSettings.extras.get(8462), Map.class, null) : new HashMap()));
            CollectionUtils.log("getCustomLocalConfig：" + (sdkSettings.extras != null ? (JSONObject) MiscUtilsKt.castOrDefault(sdkSettings.extras.get(8463), JSONObject.class, null) : null));
            CollectionUtils.log("getOpensdkVer：" + (sdkSettings.extras != null ? (String) MiscUtilsKt.castOrDefault(sdkSettings.extras.get(8464), String.class, null) : "") + "isWxInstalled：" + (sdkSettings.extras != null ? ((Boolean) MiscUtilsKt.castOrDefault(sdkSettings.extras.get(8465), Boolean.class, Boolean.FALSE)).booleanValue() : false));
            CollectionUtils.log("isSupportH265：" + (sdkSettings.extras != null ? ((Boolean) MiscUtilsKt.castOrDefault(sdkSettings.extras.get(8466), Boolean.class, Boolean.FALSE)).booleanValue() : false));
            CollectionUtils.log("isSupportSplashZoomout：" + (sdkSettings.extras != null ? ((Boolean) MiscUtilsKt.castOrDefault(sdkSettings.extras.get(8467), Boolean.class, Boolean.FALSE)).booleanValue() : false));
            CollectionUtils.log("---------  sdk 聚合信息 end ----");

            // Stored before the callback runs, so the notify and report methods, which read
            // config, work if the callback calls them.
            this.config = sdkSettings;
            Function function = sdkSettings.getFunction();
            if (function != null) {
                SparseArray params = new SparseArray<>();
                // The message is tagged 8266 with a Void return marker and carries this adapter
                // under key 8021.
                params.put(-99999987, 8266);
                params.put(-99999985, Void.class);
                params.put(8021, this);
                function.apply(params);
            }

            // pendingConfig, config and the local all refer to the same SdkSettings object from
            // here on.
            SdkSettings config = this.pendingConfig = this.config;

            // The class-wide lock serializes this check across every instance, so initialized
            // decides exactly once per call between starting init and replaying the callback.
            synchronized (AdSdkInitializer.class) {
                if (!this.initialized) {
                    this.getSdkInstance().init(context, this, config);
                } else {
                    notifyInit();
                }
            }
        }

        // Id 8101 returns a fixed version string.
        if (funcId == 8101)
            result = "4.680.1550.1";

        // Id 8103 takes a map from key 8006 and returns the SDK's info map; the async path waits
        // at most 1000 ms, and a timeout, failure or null answer leaves the result null.
        if (funcId == 8103) {
            result = null;
            Map map = (Map) MiscUtilsKt.castOrDefault(data.get(8006), Map.class, null);
            ButtonSlot sdkInstance = this.getSdkInstance();
            if (sdkInstance.asyncMode || sdkInstance.sdk == null) {
                Future future = TaskRunner.submit(new AnnouncementObserver(sdkInstance, map));
                try {
                    Map _map = (Map) future.get(1000, TimeUnit.MILLISECONDS);
                    if (_map != null) result = _map;
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else {
                result = ButtonSlot.queryInfo(map);
            }
        }

        // Id 8104 returns the integration SDK version; on the async path a wait over 500 ms, a
        // null answer or an exception gives "0.0", and any Throwable on either path also gives
        // "0.0".
        if (funcId == 8104) {
            try {
                ButtonSlot sdkInstance = this.getSdkInstance();
                String _result = null;
                if (sdkInstance.asyncMode || sdkInstance.sdk == null) {
                    Future future = TaskRunner.submit(new ClockSource(sdkInstance, 1));
                    try {
                        _result = (String) future.get(500L, TimeUnit.MILLISECONDS);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    if (_result != null) result = _result;
                    else result = "0.0";
                } else {
                    result = SDKStatus.getIntegrationSDKVersion();
                }
            } catch (Throwable throwable) {
                result = "0.0";
            }
        }

        // Id 8105 returns cache key 8411 from pendingConfig, or "" when there is no cache;
        // pendingConfig must already be set by 8240.
        if (funcId == 8105) {
            SparseArray sparseArray = this.pendingConfig.cache;
            result = sparseArray != null ? MiscUtilsKt.castOrDefault(sparseArray.get(8411), String.class, null) : "";
        }

        // Id 8126 returns an int status, 0 unless an answer arrives; the direct path asks the GDT
        // manager to show its open-or-install dialog and returns the state it reports, and any
        // error there keeps 0.
        if (funcId == 8126) {
            result = 0;
            ButtonSlot sdkInstance2 = this.getSdkInstance();
            if (sdkInstance2.asyncMode || sdkInstance2.sdk == null) {
                Future future2 = TaskRunner.submit(new ClockSource(sdkInstance2, 0));
                try {
                    Integer integer = (Integer) future2.get(500L, TimeUnit.MILLISECONDS);
                    if (integer != null) {
                        result = integer;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else {
                try {
                    AdCallbackAdapter adCallbackAdapter = new AdCallbackAdapter(sdkInstance2, 20);
                    int showState = GDTAdSdk.getGDTAdManger().showOpenOrInstallAppDialog(adCallbackAdapter);
                    result = Integer.valueOf(showState);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }

        // Id 8124 replaces the pending settings array with key 8517 when that value is non-null,
        // logs it, then applies the whole settings object to the SDK.
        if (funcId == 8124) {
            Object castOrDefault = MiscUtilsKt.castOrDefault(data.get(8517), Object.class, null);
            SdkSettings pendingSettings = this.pendingConfig;
            // Throws NullPointerException here when 8240 never set pendingConfig, before any
            // settings are changed.
            pendingSettings.getClass();
            if (null != castOrDefault) {
                pendingSettings.settings = SparseArrayConverter.toSparseArray(castOrDefault);
            }
            pendingSettings.logPrivacySettings();
            try {
                ButtonSlot sdkInstance = this.getSdkInstance();
                SdkSettings config = this.pendingConfig;
                // In async mode the apply is queued on TaskRunner and this call returns before it
                // runs; otherwise it is applied on the calling thread.
                if (sdkInstance.asyncMode) {
                    TaskRunner.execute(new CacheValue(4, sdkInstance, config));
                } else {
                    sdkInstance.applySettings(config);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Sends the host a failure message tagged 8123 whose bundle holds false, code 80000 and the
     * text "gdt init fail"; the same bundle is put under two keys.
     */
    public final void reportInitFailure() {
        Function function = this.config.getFunction();
        if (function != null) {
            SparseArray bundle = new SparseArray<>();
            bundle.put(-999903, false);
            bundle.put(-999900, 80000);
            bundle.put(-999901, "gdt init fail");

            SparseArray params = new SparseArray<>();
            params.put(-99999987, 8123);
            params.put(-99999985, Void.class);
            params.put(8022, new AdCallbackAdapter(SparseArrayConverter.DEFAULT, 26));
            params.put(-999902, bundle);
            params.put(-99999979, bundle);
            function.apply(params);
        }
    }

    /**
     * Sends a message tagged 8270 with the status under 8557 and the start and end times under
     * 8555 and 8556, exactly as given.
     */
    public final void reportLoadStats(int status, long startTime, long endTime) {
        Function function = this.config.getFunction();
        if (function != null) {
            SparseArray bundle = new SparseArray<>();
            bundle.put(-99999987, 8270);
            bundle.put(-99999985, Void.class);
            bundle.put(8557, status);
            bundle.put(8555, startTime);
            bundle.put(8556, endTime);
            function.apply(bundle);
        }
    }

    /**
     * Tells the host init finished: same shape as the 8240 message, but tagged 8122, with this
     * adapter under key 8021.
     */
    public final void notifyInit() {
        Function function = this.config.getFunction();
        if (function != null) {
            SparseArray params = new SparseArray<>();
            params.put(-99999987, 8122);
            params.put(-99999985, Void.class);
            params.put(8021, this);
            function.apply(params);
        }
    }

    @Override
    public final SparseArray get() {
        return null;
    }
}
