/*
 * Wraps one mediation ad slot as a factory object whose real input is applyFunction with key 8241:
 * it unpacks nested SparseArray parameters into an SdkSettings, logs them, stores them in
 * valueSet, takes the slot's callback from them, and then either hands the slot to that callback
 * for bidding or calls the subclass's startLoad. Every outgoing message is a SparseArray built
 * around an event code and passed to the shared callback Function, and each sender does nothing
 * when callback is null. Subclasses implement startLoad and use the senders to report errors, item
 * lists, display and listener changes, or to query the callback for a loader or a string.
 */
package app.ad.mediation;

import core.AdFactoryBase;
import core.MediationSlotUtil;
import params.EventParams;
import events.EventBuilder;
import app.misc.AppUtils2;
import app.model.SdkSettings;
import app.ui3.UrlUtils;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * 聚合广告位的基类：解析广告位参数，并通过回调与 SDK 交互。
 */
public abstract class MediationSlot extends AdFactoryBase {
	/**
	 * 所用的构造函数：0 为无参，1 为带参数
	 */
	public final int variant;
	/**
	 * 广告位参数
	 */
	public SdkSettings valueSet;
	/**
	 * 与 SDK 交互的回调
	 */
	public Function callback;

	/**
	 * Sends event 8112 with the new listener under key 8303 and fixed values under 8014 and 8015,
	 * the keys reportError fills through EventParams.putError; without a callback the listener is
	 * dropped and nothing is sent.
	 */
	public void setListener(Function call) {
		if (this.callback != null) {
			SparseArray<Object> p = new SparseArray();
			EventBuilder.fill(8112, p, -99999987, -99999985, Void.class);
			p.put(8303, call);
			p.put(8014, -1);
			p.put(8015, "");
			this.callback.apply(p);
		}
	}

	/**
	 * 通过回调上报错误码和错误信息
	 */
	public void reportError(int errcode, String err) {
		// Code and message go in through EventParams.putError under keys 8014 and 8015; without a
		// callback the error is discarded.
		if (this.callback != null) {
			SparseArray<Object> p = new SparseArray();
			EventBuilder.fill(8108, p, -99999987, -99999985, Void.class);
			EventParams.putError(errcode, p, 8014, 8015, err);
			this.callback.apply(p);
		}
	}

	/**
	 * 复制传入的列表并交给回调
	 */
	public void notifyItems(ArrayList<Object> call) {
		// The header is written by hand here instead of through EventBuilder.fill: event code 8107
		// under -99999987 and Object.class under -99999985.
		if (this.callback != null) {
			SparseArray<Object> p = new SparseArray();
			p.put(-99999987, 8107);
			p.put(-99999985, Object.class);
			ArrayList<Object> k = new ArrayList();

			// Copies element by element, so later changes to the caller's list do not reach the
			// callback; a null list throws NullPointerException, but only when a callback is set.
			for (Object aCall : call) {
				k.add(aCall);
			}

			p.put(8303, k);
			this.callback.apply(p);
		}
	}

	/**
	 * 把 success 放入参数交给 info，有回调时再通过 notifyItems 发送 info
	 */
	public void setBiddingCallbacks(Function success, Function info) {
		// info is applied before any callback check, so it must be non-null even when callback is
		// null, or this throws NullPointerException.
		SparseArray<Object> p = new SparseArray();
		EventBuilder.fill(8128, p, -99999987, -99999985, Void.class);
		p.put(8035, success);
		info.apply(p);
		// The info function itself, not its result, is then sent as a one-element list through
		// notifyItems, which copies it under key 8303 of event 8107.
		if (this.callback != null) {
			ArrayList<Object> items = new ArrayList();
			items.add(info);
			this.notifyItems(items);
		}

	}

	/**
	 * Leaves valueSet and callback null, so every sender is a no-op until applyFunction fills
	 * them.
	 */
	public MediationSlot() {
		this.variant = 0;
	}

	/**
	 * The callback is live at once, so the senders work before applyFunction runs; applyFunction
	 * still replaces both fields.
	 */
	public MediationSlot(SdkSettings set, Function cb) {
		this.variant = 1;
		this.callback = cb;
		this.valueSet = set;
	}

	/**
	 * 向回调请求加载器回调
	 */
	public Function requestLoader() {
		// Asks the callback with event 8127 and converts whatever it returns through
		// UrlUtils.toFunction; returns null when no callback is set.
		if (this.callback != null) {
			SparseArray<Object> p = new SparseArray();
			EventBuilder.fill(8127, p, -99999987, -99999985, Object.class);
			Object l = ((Function) this.callback).apply(p);
			return UrlUtils.toFunction(l);
		} else {
			return null;
		}
	}

	/**
	 * 向回调请求字符串，没有回调时返回空串
	 */
	public String requestString() {
		// The reply is cast to String, so a non-String reply throws ClassCastException and a null
		// reply is returned as null.
		if (this.callback != null) {
			SparseArray<Object> p = new SparseArray();
			EventBuilder.fill(8137, p, -99999987, -99999985, String.class);
			return (String) ((Function) this.callback).apply(p);
		} else {
			return "";
		}
	}

	/**
	 * Returns null for both constructor variants.
	 */
	@Override
	public final SparseArray get() {
		switch (this.variant) {
			case 0:
				return null;
			default:
				return null;
		}
	}

	/**
	 * Null while valueSet is null, as after the no-argument constructor.
	 */
	public String getAdnId() {
		return this.valueSet != null ? this.valueSet.getCacheString() : null;
	}

	/**
	 * 开始加载
	 */
	public abstract void startLoad(SdkSettings valueSet, Context context);

	/**
	 * Sends event 8129 with true under key 8033; skipped without a callback.
	 */
	public void notifyShown() {
		if (this.callback != null) {
			SparseArray<Object> p = new SparseArray();
			EventBuilder.fill(8129, p, -99999987, -99999985, Void.class);
			p.put(8033, true);
			((Function) this.callback).apply(p);
		}

	}

	/**
	 * Only key 8241 does work, and every key returns null, so the effect of a call is seen only in
	 * valueSet, callback and the load or bidding it triggers.
	 */
	@Override
	public Object applyFunction(int key, SparseArray data, Class clazz) {
		if (key == 8241) {
			// The Context comes from key 8009 and the raw slot cache from key 8424, each falling
			// back to null through castOrDefault.
			Context context = (Context) UrlUtils.castOrDefault(data.get(8009), Context.class, null);
			Object ocache = UrlUtils.castOrDefault(data.get(8424), Object.class, null);
			SparseArray<Object> v = MediationSlotUtil.toSparseArray(ocache);
			// slotValues stays empty when the cache is missing, yet it still replaces valueSet
			// below and startLoad may still run with it.
			SdkSettings slotValues = new SdkSettings(2);
			SparseArray<Object> s;
			// Settings come from one of two layouts: nested as v[8090][8089], or directly as
			// v[8089] when 8090 holds no SparseArray. Extras are then read from settings[8443] in
			// either layout and stay null when settings is null.
			if (v != null) {
				slotValues.cache = v;
				s = MediationSlotUtil.toSparseArray(UrlUtils.castOrDefault(v.get(8090), Object.class, null));
				if (s != null) {
					slotValues.settings = MediationSlotUtil.toSparseArray(UrlUtils.castOrDefault(s.get(8089), Object.class, null));
					if (slotValues.settings != null) {
						slotValues.extras = MediationSlotUtil.toSparseArray(UrlUtils.castOrDefault(slotValues.settings.get(8443), Object.class, null));
					}
				} else {
					slotValues.settings = MediationSlotUtil.toSparseArray(UrlUtils.castOrDefault(v.get(8089), Object.class, null));
					if (slotValues.settings != null) {
						slotValues.extras = MediationSlotUtil.toSparseArray(UrlUtils.castOrDefault(slotValues.settings.get(8443), Object.class, null));
					}
				}

				// From here to the end marker the code only logs and changes no state; each line
				// repeats its lookup with its own fallback, and the fallback can differ by whether
				// the parent array exists. For example, the ad count logs 1 when settings is null
				// but 0 when settings lacks key 13, while the load timeout logs 3000 in both
				// cases.
				AppUtils2.logDefaultInfo("---------  sdk MediationAdSlotValueSet start ----");
				AppUtils2.logDefaultInfo("getAdLoaderCallback：" + (slotValues.hasCache() ? UrlUtils.castOrDefault(slotValues.cache.get(8011), Object.class, null) : null));
				AppUtils2.logDefaultInfo("getADNId：" + slotValues.getCacheString());
				AppUtils2.logDefaultInfo("getRitId：" + (slotValues.hasCache() ? (String) UrlUtils.castOrDefault(v.get(4), String.class, null) : null) + "getUserId：" + slotValues.getStringSetting());
				AppUtils2.logDefaultInfo("getAdCount：" + (slotValues.settings != null ? (Integer) UrlUtils.castOrDefault(slotValues.settings.get(13), Integer.class, 0) : 1));
				AppUtils2.logDefaultInfo("getWidth：" + (slotValues.settings != null ? (Integer) UrlUtils.castOrDefault(slotValues.settings.get(7), Integer.class, 0) : 0));
				AppUtils2.logDefaultInfo("getHeight：" + (slotValues.settings != null ? (Integer) UrlUtils.castOrDefault(slotValues.settings.get(8), Integer.class, 0) : 0));
				AppUtils2.logDefaultInfo("getExpressWidth：" + (slotValues.settings != null ? (Float) UrlUtils.castOrDefault(slotValues.settings.get(10), Float.class, 0.0F) : 0.0F));
				AppUtils2.logDefaultInfo("getExpressHeight：" + (slotValues.settings != null ? (Float) UrlUtils.castOrDefault(slotValues.settings.get(9), Float.class, 0.0F) : 0.0F));
				// Volume follows the same split: 1.0 when extras is null, 0.0 when extras lacks
				// key 8447.
				AppUtils2.logDefaultInfo("isMuted：" + (slotValues.extras != null ? (Boolean) UrlUtils.castOrDefault(slotValues.extras.get(8444), Boolean.class, false) : false) + "isSplashShakeButton：" + (slotValues.extras != null ? (Boolean) UrlUtils.castOrDefault(slotValues.extras.get(8445), Boolean.class, false) : false) + "isSplashPreLoad：" + (slotValues.extras != null ? (Boolean) UrlUtils.castOrDefault(slotValues.extras.get(8446), Boolean.class, false) : false) + "getVolume：" + (slotValues.extras != null ? (Float) UrlUtils.castOrDefault(slotValues.extras.get(8447), Float.class, 0.0F) : 1.0F));
				AppUtils2.logDefaultInfo("isUseSurfaceView：" + (slotValues.extras != null ? (Boolean) UrlUtils.castOrDefault(slotValues.extras.get(8448), Boolean.class, false) : false) + "getExtraObject：" + slotValues.getExtraMap());
				AppUtils2.logDefaultInfo("isBidNotify：" + (slotValues.extras != null ? (Boolean) UrlUtils.castOrDefault(slotValues.extras.get(8450), Boolean.class, false) : false) + "getScenarioId：" + (slotValues.extras != null ? (String) UrlUtils.castOrDefault(slotValues.extras.get(8451), String.class, (String) null) : "") + "getRewardName：" + (slotValues.extras != null ? (String) UrlUtils.castOrDefault(slotValues.extras.get(8452), String.class, (String) null) : "") + "getRewardAmount：" + (slotValues.extras != null ? (Integer) UrlUtils.castOrDefault(slotValues.extras.get(8453), Integer.class, 0) : 0));
				// Orientation likewise logs 2 without settings but 0 when settings lacks key 16.
				AppUtils2.logDefaultInfo("isAllowShowCloseBtn：" + (slotValues.extras != null ? (Boolean) UrlUtils.castOrDefault(slotValues.extras.get(8454), Boolean.class, false) : false) + "isExpress：" + (slotValues.hasCache() && (Boolean) UrlUtils.castOrDefault(v.get(8033), Boolean.class, false)) + "getOrientation：" + (slotValues.settings != null ? (Integer) UrlUtils.castOrDefault(slotValues.settings.get(16), Integer.class, 0) : 2));
				AppUtils2.logDefaultInfo("getContentUrl：" + (slotValues.hasCache() ? (String) UrlUtils.castOrDefault(v.get(8083), String.class, (String) null) : "") + "getDevices：" + (slotValues.hasCache() ? (String) UrlUtils.castOrDefault(v.get(8084), String.class, (String) null) : "") + "getOriginType：" + (slotValues.hasCache() ? (Integer) UrlUtils.castOrDefault(v.get(8085), Integer.class, 0) : 0));
				AppUtils2.logDefaultInfo("getAdSubType：" + (slotValues.hasCache() ? (Integer) UrlUtils.castOrDefault(v.get(8094), Integer.class, 0) : 0));
				// Entries of the string-keyed extra map are logged only when they hold the
				// expected type, otherwise the fallback shown; untyped entries are logged as
				// stored.
				AppUtils2.logDefaultInfo("getBaiduAppSid：" + (slotValues.getExtraMap() != null ? (((slotValues.getExtraMap().get("key_baidu_appsid")) instanceof String) ? (String) slotValues.getExtraMap().get("key_baidu_appsid") : "") : "") + "getBaiduDownloadAppConfirmPolicy：" + (slotValues.getExtraMap() != null ? (((slotValues.getExtraMap().get("key_baidu_down_app_config_policy")) instanceof Integer) ? (Integer) slotValues.getExtraMap().get("key_baidu_down_app_config_policy") : 0) : 0));
				AppUtils2.logDefaultInfo("getBaiduUseRewardCountdown：" + (slotValues.getExtraMap() != null ? (((slotValues.getExtraMap().get("key_baidu_use_reward_countdown")) instanceof Boolean) ? (Boolean) slotValues.getExtraMap().get("key_baidu_use_reward_countdown") : false) : false) + "getBaiduShowDialogOnSkip：" + (slotValues.getExtraMap() != null ? (((slotValues.getExtraMap().get("key_baidu_show_dialog_on_skip")) instanceof Boolean) ? (Boolean) slotValues.getExtraMap().get("key_baidu_show_dialog_on_skip") : false) : false) + "getBaiduCacheVideoOnlyWifi：" + (slotValues.getExtraMap() != null ? (((slotValues.getExtraMap().get("key_baidu_cache_video_only_wifi")) instanceof Boolean) ? (Boolean) slotValues.getExtraMap().get("key_baidu_cache_video_only_wifi") : false) : false) + "getBaiduRequestParameters：" + (slotValues.getExtraMap() != null ? slotValues.getExtraMap().get("key_baidu_request_parameters") : null));
				AppUtils2.logDefaultInfo("getBaiduNativeSmartOptStyleParams：" + (slotValues.getExtraMap() != null ? slotValues.getExtraMap().get("key_baidu_native_smart_opt_style_params") : null));
				AppUtils2.logDefaultInfo("getGdtMinVideoDuration：" + (slotValues.getExtraMap() != null ? (((slotValues.getExtraMap().get("key_gdt_min_video_duration")) instanceof Integer) ? (Integer) slotValues.getExtraMap().get("key_gdt_min_video_duration") : 0) : 0));
				AppUtils2.logDefaultInfo("getGdtMaxVideoDuration：" + (slotValues.getExtraMap() != null ? (((slotValues.getExtraMap().get("key_gdt_max_video_duration")) instanceof Integer) ? (Integer) slotValues.getExtraMap().get("key_gdt_max_video_duration") : 0) : 0));
				AppUtils2.logDefaultInfo("getGdtVideoOption：" + (slotValues.getExtraMap() != null ? slotValues.getExtraMap().get("key_gdt_video_option") : null));
				AppUtils2.logDefaultInfo("getGdtDownAPPConfirmPolicy：" + (slotValues.getExtraMap() != null ? slotValues.getExtraMap().get("key_gdt_down_app_config_policy") : null));
				AppUtils2.logDefaultInfo("getGdtNativeLogoParams：" + (slotValues.getExtraMap() != null ? slotValues.getExtraMap().get("key_gdt_native_logo_params") : null));
				AppUtils2.logDefaultInfo("getAdLoadTimeOut：" + (slotValues.settings != null ? (Integer) UrlUtils.castOrDefault(slotValues.settings.get(17), Integer.class, 3000) : 3000));
				AppUtils2.logDefaultInfo("getShakeViewWidth：" + (slotValues.extras != null ? (Float) UrlUtils.castOrDefault(slotValues.extras.get(8455), Float.class, 0.0F) : 0.0F));
				AppUtils2.logDefaultInfo("getShakeViewHeight：" + (slotValues.extras != null ? (Float) UrlUtils.castOrDefault(slotValues.extras.get(8456), Float.class, 0.0F) : 0.0F));
				AppUtils2.logDefaultInfo("getAdloadSeq：" + (slotValues.hasCache() ? (Integer) UrlUtils.castOrDefault(v.get(20), Integer.class, 0) : 0));
				AppUtils2.logDefaultInfo("getAdUnitId：null");
				AppUtils2.logDefaultInfo("isSupportDeepLink：" + (slotValues.hasCache() ? (Boolean) UrlUtils.castOrDefault(v.get(11), Boolean.class, false) : false) + "getParams：" + (slotValues.hasCache() ? (Map) UrlUtils.castOrDefault(v.get(8044), Map.class, (Map) null) : new HashMap()));
				AppUtils2.logDefaultInfo("---------  初始化adn sdk MediationAdSlotValueSet end ----");
			}

			// Both fields are overwritten on every call, so a callback given to the constructor is
			// replaced by the one under cache key 8011.
			this.valueSet = slotValues;
			this.callback = UrlUtils.toFunction(slotValues.hasCache() ? UrlUtils.castOrDefault(slotValues.cache.get(8011), Object.class, null) : null);
			// Only the String "true" counts as a bidding token; a missing map, missing key or a
			// non-String value such as Boolean true counts as no token, and the slot loads
			// normally.
			String token = slotValues.getExtraMap() != null ? (slotValues.getExtraMap().get("bidding_token") instanceof String ? (String) slotValues.getExtraMap().get("bidding_token") : "") : "";
			if (TextUtils.equals(token, "true")) {
				// With the token, startLoad is not called here: the slot passes itself under key
				// 8043 with event 8138, and nothing happens at all when that callback is null.
				if (this.callback != null) {
					s = new SparseArray();
					s.put(-99999987, 8138);
					// Written by hand instead of through EventBuilder.fill, with a null class
					// entry under -99999985.
					s.put(-99999985, null);
					s.put(8043, this);
					this.callback.apply(s);
				}
			} else {
				// Without the token the subclass loads at once with the parsed settings and the
				// Context, which may be null.
				this.startLoad(slotValues, context);
			}
		}

		return null;
	}
}
