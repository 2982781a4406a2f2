/*
 * Answers privacy, permission and ad-option queries from three nullable SparseArray maps keyed by
 * integer ids: settings, extras and cache. Most getters switch on the kind given to the
 * constructor to pick one of four static lookup helpers (MiscUtilsKt, ImeUtils, UrlUtils or
 * AppUtils2), and which kind maps to which helper differs from method to method. Several answers
 * are not stored directly. The object at settings key 8311 or 8312 is turned into a Function,
 * applied to a freshly prepared SparseArray, and the answer is read from the SparseArray it
 * returns. When a map is null each method returns its own fixed default, and logPrivacySettings
 * gathers most of these values into log lines through a logger chosen by kind.
 */
package app.model;

import app.ime.util2.ImeUtils;
import app.ime.util2.MiscUtilsKt;
import app.logging.DefaultLogger;
import app.remote.AuthLogger;
import app.speech.CollectionUtils;
import app.text.StringBuilderUtils;
import app.ui3.UrlUtils;
import app.util.CommonUtils;
import app.util3.AppUtils2;

import android.util.SparseArray;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Reads SDK privacy and ad settings from sparse arrays keyed by integer ids;
 * {@code kind} selects which value helper reads them.
 */
public final class SdkSettings {
    /**
     * Nullable map read by the cache getters. Each of them first checks hasCache or hasAnyCache,
     * which treat null and an empty array alike, so an assigned but empty cache gives the same
     * null, zero or false answers as no cache at all.
     */
    public SparseArray cache;
    /**
     * Nullable map for secondary values and for the string-keyed map stored at 8449. Its readers
     * return 0, 0.0f, false, "" or null when it has not been assigned.
     */
    public SparseArray extras;
    /**
     * Set once by the constructor and used only as a switch selector. A value that has no case of
     * its own in a given method falls to that method's default branch; kind 7, for example, reads
     * everything through the default helpers.
     */
    public final int kind;
    /**
     * Nullable map that holds the main flags, strings and numbers, plus the objects at 8311 and
     * 8312 that are turned into request Functions. While it is null, the permission checks such as
     * isAndroidIdAllowed, isLocationAllowed and isOaidAllowed report true, and
     * isPersonalAdsLimited reports false.
     */
    public SparseArray settings;

    /**
     * Only kind is set here. The three maps stay null until a caller assigns the public fields, so
     * every getter has to tolerate null maps and returns its default until then.
     */
    public SdkSettings(final int n) {
        this.kind = n;
    }

    /**
     * Reads key 0x2107 (8455 in decimal, next to the 8456 read by getExtraRatio) through ImeUtils
     * for every kind. The result is 0.0f when extras is null, and 0.0f is also the fallback
     * argument passed to the helper.
     */
    public float getExtraDensity() {
        final SparseArray extras = this.extras;
        if (extras == null) {
            return 0.0f;
        }
        // The helper's Object result is cast to Float and unboxed with floatValue; the 0.0f
        // fallback keeps that unboxing from seeing null.
        return ((Float)ImeUtils.castOrDefault(extras.get(0x2107), Float.class, 0.0f)).floatValue();
    }

    /**
     * Reads key 15 of settings. Kind 2 uses UrlUtils and every other kind uses MiscUtilsKt. A null
     * settings map yields an empty string, but the helper is handed null as its fallback, so
     * callers should be ready for null as well as "".
     */
    public String getStringSetting() {
        switch(this.kind) {
            default: {
                final SparseArray settings = this.settings;
                if (settings == null) {
                    return "";
                }
                return (String)MiscUtilsKt.castOrDefault(settings.get(15), String.class, null);
            }
            case 2: {
                final SparseArray settings2 = this.settings;
                if (settings2 == null) {
                    return "";
                }
                return (String)UrlUtils.castOrDefault(settings2.get(15), String.class, null);
            }
        }
    }

    /**
     * Reads key 7 of settings as an Integer and unboxes it. Kind 0 goes through
     * AppUtils2.getIfInstance and all other kinds through ImeUtils. The null-map result and the
     * fallback argument are both 0, so a missing map and a missing key read the same.
     */
    public int getIntSetting() {
        switch(this.kind) {
            default: {
                final SparseArray settings = this.settings;
                if (settings == null) {
                    return 0;
                }
                return ((Integer)ImeUtils.castOrDefault(settings.get(7), Integer.class, 0)).intValue();
            }
            case 0: {
                final SparseArray settings2 = this.settings;
                if (settings2 == null) {
                    return 0;
                }
                return ((Integer)AppUtils2.getIfInstance(settings2.get(7), Integer.class, 0)).intValue();
            }
        }
    }

    /**
     * Returns true only when extras exists and the value at 8450 comes back as Boolean TRUE. A
     * null extras short-circuits to false before any lookup, for every kind, through ImeUtils.
     */
    public boolean isExtraFlagSet() {
        final SparseArray extras = this.extras;
        return extras != null && ((Boolean)ImeUtils.castOrDefault(extras.get(8450), Boolean.class, Boolean.FALSE)).booleanValue();
    }

    /**
     * Uses UrlUtils whatever the kind. A null settings map counts as allowed, while a present map
     * reads key 8479 with Boolean.FALSE as the fallback. Once settings is assigned, the answer
     * therefore depends on that key alone.
     */
    public boolean isAndroidIdAllowed() {
        final SparseArray settings = this.settings;
        return settings == null || (Boolean)UrlUtils.castOrDefault(settings.get(8479), Boolean.class, Boolean.FALSE);
    }

    /**
     * Same pattern as isAndroidIdAllowed but for key 8024. logPrivacySettings kind 3 calls this
     * method, while the other kinds read 8024 inline with their own helper.
     */
    public boolean isLocationAllowed() {
        final SparseArray settings = this.settings;
        return settings == null || (Boolean)UrlUtils.castOrDefault(settings.get(8024), Boolean.class, Boolean.FALSE);
    }

    /**
     * Does not read a stored flag. It converts the object at settings key 8311 into a Function
     * with the kind's asFunction, applies it to a newly prepared SparseArray and reads key 8478 of
     * the returned array. Kinds 5, 3 and 1 use ImeUtils, UrlUtils and AppUtils2, and the rest use
     * MiscUtilsKt. Every early exit answers true, and the function is applied again on each call.
     */
    public boolean isOaidAllowed() {
        switch(this.kind) {
            default: {
                final SparseArray settings = this.settings;
                if (settings == null) {
                    return true;
                }
                // The cast to Function<SparseArray, SparseArray> is unchecked at run time because
                // of generic erasure. That is why the value returned by apply is tested with
                // instanceof before it is used.
                final Function<SparseArray, SparseArray> function4 = (Function<SparseArray, SparseArray>)MiscUtilsKt.asFunction(MiscUtilsKt.castOrDefault(settings.get(8311), Object.class, null));
                if (function4 == null) {
                    return true;
                }
                // A fresh request array for every call. CommonUtils.prepareRequest receives it
                // together with fixed constants and SparseArray.class before the function is
                // applied, and the array is not kept afterwards.
                final SparseArray<Object> sparseArray = new SparseArray<>();
                CommonUtils.prepareRequest(-99999986, sparseArray, -99999987, -99999985, SparseArray.class);
                final Object apply = function4.apply(sparseArray);
                // A null result, or any object that is not a SparseArray, gives true, the same
                // answer as having no function at all.
                if (!(apply instanceof SparseArray)) {
                    return true;
                }
                return (Boolean)MiscUtilsKt.castOrDefault(((SparseArray)apply).get(8478), Boolean.class, Boolean.FALSE);
            }
            // Same three steps as the default branch, with ImeUtils for both the cast and the
            // asFunction conversion. The four branches differ only in the helper class, so a
            // change to the key or to a default must be repeated in each of them.
            case 5: {
                final SparseArray settings2 = this.settings;
                if (settings2 == null) {
                    return true;
                }
                final Function<SparseArray, SparseArray> function2 = (Function<SparseArray, SparseArray>)ImeUtils.asFunction(ImeUtils.castOrDefault(settings2.get(8311), Object.class, null));
                if (function2 == null) {
                    return true;
                }
                final SparseArray<Object> sparseArray2 = new SparseArray<>();
                CommonUtils.prepareRequest(-99999986, sparseArray2, -99999987, -99999985, SparseArray.class);
                final Object apply2 = function2.apply(sparseArray2);
                if (!(apply2 instanceof SparseArray)) {
                    return true;
                }
                return (Boolean)ImeUtils.castOrDefault(((SparseArray)apply2).get(8478), Boolean.class, Boolean.FALSE);
            }
            case 3: {
                final SparseArray settings3 = this.settings;
                if (settings3 == null) {
                    return true;
                }
                final Function<SparseArray, SparseArray> function3 = (Function<SparseArray, SparseArray>)UrlUtils.asFunction(UrlUtils.castOrDefault(settings3.get(8311), Object.class, null));
                if (function3 == null) {
                    return true;
                }
                final SparseArray<Object> sparseArray3 = new SparseArray<>();
                CommonUtils.prepareRequest(-99999986, sparseArray3, -99999987, -99999985, SparseArray.class);
                final Object apply3 = function3.apply(sparseArray3);
                if (!(apply3 instanceof SparseArray)) {
                    return true;
                }
                return (Boolean)UrlUtils.castOrDefault(((SparseArray)apply3).get(8478), Boolean.class, Boolean.FALSE);
            }
            case 1: {
                final SparseArray settings4 = this.settings;
                if (settings4 == null) {
                    return true;
                }
                // AppUtils2 exposes getIfInstance instead of castOrDefault, with the same argument
                // order of value, class and fallback.
                final Function<SparseArray, SparseArray> function = (Function<SparseArray, SparseArray>)AppUtils2.asFunction(AppUtils2.getIfInstance(settings4.get(8311), Object.class, null));
                if (function == null) {
                    return true;
                }
                final SparseArray<Object> sparseArray4 = new SparseArray<>();
                CommonUtils.prepareRequest(-99999986, sparseArray4, -99999987, -99999985, SparseArray.class);
                final Object apply4 = function.apply(sparseArray4);
                if (!(apply4 instanceof SparseArray)) {
                    return true;
                }
                return (Boolean)AppUtils2.getIfInstance(((SparseArray)apply4).get(8478), Boolean.class, Boolean.FALSE);
            }
        }
    }

    /**
     * Reads key 8023 with UrlUtils for every kind, and returns true when settings is null.
     * logPrivacySettings kind 3 calls this method; the default, 5 and 1 branches read 8023 inline
     * instead.
     */
    public boolean isPhoneStateAllowed() {
        final SparseArray settings = this.settings;
        return settings == null || (Boolean)UrlUtils.castOrDefault(settings.get(8023), Boolean.class, Boolean.FALSE);
    }

    /**
     * Reads key 8480 of settings, and returns true when settings is null. Kind 1 uses AppUtils2
     * and all other kinds use MiscUtilsKt. logPrivacySettings kind 5 reads 8480 inline with
     * ImeUtils instead of calling this method.
     */
    public boolean isWifiStateAllowed() {
        switch(this.kind) {
            default: {
                final SparseArray settings = this.settings;
                if (settings == null) {
                    return true;
                }
                return (Boolean)MiscUtilsKt.castOrDefault(settings.get(8480), Boolean.class, Boolean.FALSE);
            }
            case 1: {
                final SparseArray settings2 = this.settings;
                if (settings2 == null) {
                    return true;
                }
                return (Boolean)AppUtils2.getIfInstance(settings2.get(8480), Boolean.class, Boolean.FALSE);
            }
        }
    }

    /**
     * Reads key 8033 of cache, but only after hasCache confirms the cache is non-null and
     * non-empty. Because && short-circuits, cache.get is never reached on a null cache. Kind 0
     * uses AppUtils2 and the rest use MiscUtilsKt.
     */
    public boolean isVideoOnlyWifi() {
        switch(this.kind) {
            default: {
                return this.hasCache() && (Boolean)MiscUtilsKt.castOrDefault(this.cache.get(8033), Boolean.class, Boolean.FALSE);
            }
            case 0: {
                return this.hasCache() && (Boolean)AppUtils2.getIfInstance(this.cache.get(8033), Boolean.class, Boolean.FALSE);
            }
        }
    }

    /**
     * Same Function-at-8311 round trip as isOaidAllowed, but it reads key 8027 and defaults the
     * opposite way. Each of the three early exits returns false, so missing data means not
     * limited, while missing data makes isOaidAllowed answer true.
     */
    public boolean isPersonalAdsLimited() {
        switch(this.kind) {
            default: {
                final SparseArray settings = this.settings;
                if (settings == null) {
                    return false;
                }
                // If the helper gives back null for an absent or unconvertible entry, the null
                // check below ends the lookup with false before anything is applied.
                final Function<SparseArray, SparseArray> function4 = (Function<SparseArray, SparseArray>)MiscUtilsKt.asFunction(MiscUtilsKt.castOrDefault(settings.get(8311), Object.class, null));
                if (function4 == null) {
                    return false;
                }
                final SparseArray<Object> sparseArray = new SparseArray<>();
                CommonUtils.prepareRequest(-99999986, sparseArray, -99999987, -99999985, SparseArray.class);
                final Object apply = function4.apply(sparseArray);
                if (!(apply instanceof SparseArray)) {
                    return false;
                }
                return (Boolean)MiscUtilsKt.castOrDefault(((SparseArray)apply).get(8027), Boolean.class, Boolean.FALSE);
            }
            case 5: {
                final SparseArray settings2 = this.settings;
                if (settings2 == null) {
                    return false;
                }
                final Function<SparseArray, SparseArray> function2 = (Function<SparseArray, SparseArray>)ImeUtils.asFunction(ImeUtils.castOrDefault(settings2.get(8311), Object.class, null));
                if (function2 == null) {
                    return false;
                }
                final SparseArray<Object> sparseArray2 = new SparseArray<>();
                CommonUtils.prepareRequest(-99999986, sparseArray2, -99999987, -99999985, SparseArray.class);
                final Object apply2 = function2.apply(sparseArray2);
                if (!(apply2 instanceof SparseArray)) {
                    return false;
                }
                return (Boolean)ImeUtils.castOrDefault(((SparseArray)apply2).get(8027), Boolean.class, Boolean.FALSE);
            }
            case 3: {
                final SparseArray settings3 = this.settings;
                if (settings3 == null) {
                    return false;
                }
                final Function<SparseArray, SparseArray> function3 = (Function<SparseArray, SparseArray>)UrlUtils.asFunction(UrlUtils.castOrDefault(settings3.get(8311), Object.class, null));
                if (function3 == null) {
                    return false;
                }
                final SparseArray<Object> sparseArray3 = new SparseArray<>();
                CommonUtils.prepareRequest(-99999986, sparseArray3, -99999987, -99999985, SparseArray.class);
                final Object apply3 = function3.apply(sparseArray3);
                if (!(apply3 instanceof SparseArray)) {
                    return false;
                }
                return (Boolean)UrlUtils.castOrDefault(((SparseArray)apply3).get(8027), Boolean.class, Boolean.FALSE);
            }
            case 1: {
                final SparseArray settings4 = this.settings;
                if (settings4 == null) {
                    return false;
                }
                final Function<SparseArray, SparseArray> function = (Function<SparseArray, SparseArray>)AppUtils2.asFunction(AppUtils2.getIfInstance(settings4.get(8311), Object.class, null));
                if (function == null) {
                    return false;
                }
                final SparseArray<Object> sparseArray4 = new SparseArray<>();
                CommonUtils.prepareRequest(-99999986, sparseArray4, -99999987, -99999985, SparseArray.class);
                final Object apply4 = function.apply(sparseArray4);
                if (!(apply4 instanceof SparseArray)) {
                    return false;
                }
                return (Boolean)AppUtils2.getIfInstance(((SparseArray)apply4).get(8027), Boolean.class, Boolean.FALSE);
            }
        }
    }

    /**
     * Reads key 8444 of extras. Kind 0 uses AppUtils2 and every other kind uses ImeUtils. The
     * answer is false when extras is null.
     */
    public boolean isBackgroundEnabled() {
        switch(this.kind) {
            default: {
                final SparseArray extras = this.extras;
                return extras != null && (Boolean)ImeUtils.castOrDefault(extras.get(8444), Boolean.class, Boolean.FALSE);
            }
            case 0: {
                final SparseArray extras2 = this.extras;
                return extras2 != null && (Boolean)AppUtils2.getIfInstance(extras2.get(8444), Boolean.class, Boolean.FALSE);
            }
        }
    }

    /**
     * Function-at-8311 lookup of key 8028 through AppUtils2, whatever the kind, answering true on
     * each early exit. logPrivacySettings kind 1 calls it, while the default and kind 5 and 3
     * branches repeat the same steps inline with their own helpers.
     */
    public boolean isRecommendationAllowed() {
        final SparseArray settings = this.settings;
        if (settings == null) {
            return true;
        }
        final Function<SparseArray, SparseArray> function = (Function<SparseArray, SparseArray>)AppUtils2.asFunction(AppUtils2.getIfInstance(settings.get(8311), Object.class, null));
        if (function == null) {
            return true;
        }
        final SparseArray<Object> sparseArray = new SparseArray<>();
        CommonUtils.prepareRequest(-99999986, sparseArray, -99999987, -99999985, SparseArray.class);
        final Object apply = function.apply(sparseArray);
        if (!(apply instanceof SparseArray)) {
            return true;
        }
        return (Boolean)AppUtils2.getIfInstance(((SparseArray)apply).get(8028), Boolean.class, Boolean.FALSE);
    }

    /**
     * Reads key 8026 and returns true when settings is null. Kind 3 uses UrlUtils and every other
     * kind uses MiscUtilsKt, including kinds 5 and 1, whose logging reads 8026 inline with their
     * own helpers.
     */
    public boolean isAppListAllowed() {
        switch (this.kind) {
            default: {
                final SparseArray settings = this.settings;
                return settings == null || (Boolean)MiscUtilsKt.castOrDefault(settings.get(8026), Boolean.class, Boolean.FALSE);
            }
            case 3: {
                final SparseArray settings2 = this.settings;
                return settings2 == null || (Boolean)UrlUtils.castOrDefault(settings2.get(8026), Boolean.class, Boolean.FALSE);
            }
        }
    }

    /**
     * All four branches run the same test, so the answer for any kind is cache != null &&
     * cache.size() > 0. An assigned but empty array counts as no cache, which is what keeps the
     * cache getters from calling get on null.
     */
    public boolean hasCache() {
        switch(this.kind) {
            default: {
                final SparseArray cache = this.cache;
                return cache != null && cache.size() > 0;
            }
            case 4: {
                final SparseArray cache2 = this.cache;
                return cache2 != null && cache2.size() > 0;
            }
            case 2: {
                final SparseArray cache3 = this.cache;
                return cache3 != null && cache3.size() > 0;
            }
            case 0: {
                final SparseArray cache4 = this.cache;
                return cache4 != null && cache4.size() > 0;
            }
        }
    }

    /**
     * Writes the privacy-related values to a log, with one block per kind. The default branch logs
     * through CollectionUtils.log, kind 5 through MiscUtilsKt.logInfo, kind 3 through
     * DefaultLogger.logDefaultInfo and kind 1 through AuthLogger.logInfo. Each block prints a
     * start marker, then the location flag and coordinates, the flags, the identifier strings, the
     * two lists from the 8311 function and the recommendation and record-audio flags, and ends
     * with an end marker. The method assigns no field, but it applies the stored functions several
     * times.
     */
    public void logPrivacySettings() {
        switch(this.kind) {
            default: {
                CollectionUtils.log("---------  sdk \u9690\u79c1\u8bbe\u7f6e start ----");
                final StringBuilder sb = new StringBuilder();
                sb.append("isCanUseLocation\uff1a");
                final SparseArray settings = this.settings;
                // Inline copy of the location check using MiscUtilsKt. It is true when settings is
                // null and otherwise reads key 8024 with Boolean.FALSE as the fallback, the same
                // key isLocationAllowed reads through UrlUtils.
                boolean castOrDefault;
                if (settings != null) {
                    castOrDefault = (boolean)MiscUtilsKt.castOrDefault(settings.get(8024), Boolean.class, Boolean.FALSE);
                }
                else {
                    castOrDefault = true;
                }
                sb.append(castOrDefault);
                CollectionUtils.log(sb.toString());
                // Labeled block. When the function returns a SparseArray, the coordinates are
                // built and break skips the trailing null assignment. Every other path (no
                // settings, no function at 8312, a result of the wrong type) falls through to that
                // assignment. Here key 8312 holds the function, not 8311.
                final SparseArray settings2 = this.settings;
                Vec2 vec2 = null;
                locationLookup: {
                    if (settings2 != null) {
                        final Function<SparseArray, SparseArray> function = (Function<SparseArray, SparseArray>)MiscUtilsKt.asFunction(MiscUtilsKt.castOrDefault(settings2.get(8312), Object.class, null));
                        if (function != null) {
                            final SparseArray<Object> sparseArray = new SparseArray<>();
                            CommonUtils.prepareRequest(-99999986, sparseArray, -99999987, -99999985, SparseArray.class);
                            final Object apply = function.apply(sparseArray);
                            if (apply instanceof SparseArray) {
                                final SparseArray sparseArray2 = (SparseArray)apply;
                                // Both coordinates use 0.0 as the fallback. A function that
                                // returns a SparseArray with nothing at 8481 or 8482 therefore
                                // yields a Vec2 of (0.0, 0.0) rather than null, and the log shows
                                // zeros instead of the null line.
                                vec2 = new Vec2((Double)MiscUtilsKt.castOrDefault(sparseArray2.get(8481), Double.class, 0.0), (Double)MiscUtilsKt.castOrDefault(sparseArray2.get(8482), Double.class, 0.0));
                                break locationLookup;
                            }
                        }
                    }
                    vec2 = null;
                }
                String str;
                // first is logged under the latitude label and second under the longitude label,
                // on two separate lines. A null vec2 produces the single "getLocation is null"
                // line instead.
                if (vec2 != null) {
                    final StringBuilder sb2 = new StringBuilder();
                    sb2.append("getLocation getLatitude\uff1a");
                    sb2.append(vec2.first);
                    CollectionUtils.log(sb2.toString());
                    str = "getLocation getLongitude\uff1a" + vec2.second;
                }
                else {
                    str = "getLocation is null";
                }
                CollectionUtils.log(str);
                final StringBuilder sb3 = new StringBuilder();
                sb3.append("appList\uff1a");
                // isAppListAllowed takes its MiscUtilsKt path for every kind that reaches this
                // branch, so it matches the inline reads around it.
                sb3.append(this.isAppListAllowed());
                CollectionUtils.log(sb3.toString());
                final StringBuilder sb4 = new StringBuilder();
                sb4.append("isCanUsePhoneState\uff1a");
                final SparseArray settings3 = this.settings;
                boolean castOrDefault2;
                if (settings3 != null) {
                    castOrDefault2 = (boolean)MiscUtilsKt.castOrDefault(settings3.get(8023), Boolean.class, Boolean.FALSE);
                }
                else {
                    castOrDefault2 = true;
                }
                sb4.append(castOrDefault2);
                CollectionUtils.log(sb4.toString());
                final StringBuilder sb5 = new StringBuilder();
                sb5.append("isLimitPersonalAds\uff1a");
                // isPersonalAdsLimited runs its own 8311 round trip here, which is one of five
                // applications of that function in this branch when settings and the function are
                // present.
                sb5.append(this.isPersonalAdsLimited());
                CollectionUtils.log(sb5.toString());
                final StringBuilder sb6 = new StringBuilder("getDevImei\uff1a");
                final SparseArray settings4 = this.settings;
                String str2;
                // A null settings map gives "" here, while a present map passes null as the
                // fallback. If the helper returns that null, the identifier part of the line may
                // read null rather than being empty.
                if (settings4 != null) {
                    str2 = (String)MiscUtilsKt.castOrDefault(settings4.get(8484), String.class, null);
                }
                else {
                    str2 = "";
                }
                // CommonUtils.appendLabeled receives the builder, the identifier string and the
                // next label. isWifiStateAllowed is then appended to its result, so the two fields
                // share one log line.
                CollectionUtils.log(CommonUtils.appendLabeled(sb6, str2, "isCanUseWifiState\uff1a").append(this.isWifiStateAllowed()).toString());
                final StringBuilder sb7 = new StringBuilder("getMacAddress\uff1a");
                final SparseArray settings5 = this.settings;
                String str3;
                if (settings5 != null) {
                    str3 = (String)MiscUtilsKt.castOrDefault(settings5.get(8487), String.class, null);
                }
                else {
                    str3 = "";
                }
                // Here appendLabeled's builder carries the MAC string, and the write-external flag
                // at 8025 is added after it before the line is logged.
                final StringBuilder sb7b = CommonUtils.appendLabeled(sb7, str3, "isCanUseWriteExternal\uff1a");
                final SparseArray settings6 = this.settings;
                boolean castOrDefault3;
                if (settings6 != null) {
                    castOrDefault3 = (boolean)MiscUtilsKt.castOrDefault(settings6.get(8025), Boolean.class, Boolean.FALSE);
                }
                else {
                    castOrDefault3 = true;
                }
                sb7b.append(castOrDefault3);
                CollectionUtils.log(sb7b.toString());
                final StringBuilder sb8 = new StringBuilder();
                sb8.append("isCanUseAndroidId\uff1a");
                final SparseArray settings7 = this.settings;
                boolean castOrDefault4;
                if (settings7 != null) {
                    castOrDefault4 = (boolean)MiscUtilsKt.castOrDefault(settings7.get(8479), Boolean.class, Boolean.FALSE);
                }
                else {
                    castOrDefault4 = true;
                }
                sb8.append(castOrDefault4);
                CollectionUtils.log(sb8.toString());
                final StringBuilder sb9 = new StringBuilder();
                sb9.append("getAndroidId\uff1a");
                final SparseArray settings8 = this.settings;
                String str4;
                // StringBuilder.append writes the four characters null for a null String. An
                // absent map shows an empty value here, while a null from the helper shows as
                // null.
                if (settings8 != null) {
                    str4 = (String)MiscUtilsKt.castOrDefault(settings8.get(8485), String.class, null);
                }
                else {
                    str4 = "";
                }
                sb9.append(str4);
                CollectionUtils.log(sb9.toString());
                final SparseArray settings9 = this.settings;
                List<Object> list2 = null;
                // Same round trip as getAppList, but with MiscUtilsKt, reading key 8476. Any early
                // exit leaves a new empty LinkedList, which prints as [] and skips the item loop.
                // A null from the final read is what the null check below guards against.
                appListLookup: {
                    if (settings9 != null) {
                        final Function<SparseArray, SparseArray> function2 = (Function<SparseArray, SparseArray>)MiscUtilsKt.asFunction(MiscUtilsKt.castOrDefault(settings9.get(8311), Object.class, null));
                        if (function2 != null) {
                            final SparseArray<Object> sparseArray3 = new SparseArray<>();
                            CommonUtils.prepareRequest(-99999986, sparseArray3, -99999987, -99999985, SparseArray.class);
                            final Object apply2 = function2.apply(sparseArray3);
                            if (apply2 instanceof SparseArray) {
                                list2 = (List<Object>)MiscUtilsKt.castOrDefault(((SparseArray)apply2).get(8476), List.class, null);
                                break appListLookup;
                            }
                        }
                    }
                    list2 = (List<Object>)new LinkedList();
                }
                // The whole list is printed first, then one line per element. Each element is cast
                // to String, so the list must contain only strings or the cast throws
                // ClassCastException.
                CollectionUtils.log("getAppList\uff1a" + list2);
                if (list2 != null) {
                    final Iterator<Object> iterator = list2.iterator();
                    while (iterator.hasNext()) {
                        CollectionUtils.log("getAppList item: " + (String)iterator.next());
                    }
                }
                final SparseArray settings10 = this.settings;
                List<Object> list4 = null;
                // The 8311 function is applied again with a new request array rather than reusing
                // the app-list result; this time key 8477 is read from what it returns.
                imeiListLookup: {
                    if (settings10 != null) {
                        final Function<SparseArray, SparseArray> function3 = (Function<SparseArray, SparseArray>)MiscUtilsKt.asFunction(MiscUtilsKt.castOrDefault(settings10.get(8311), Object.class, null));
                        if (function3 != null) {
                            final SparseArray<Object> sparseArray4 = new SparseArray<>();
                            CommonUtils.prepareRequest(-99999986, sparseArray4, -99999987, -99999985, SparseArray.class);
                            final Object apply3 = function3.apply(sparseArray4);
                            if (apply3 instanceof SparseArray) {
                                list4 = (List<Object>)MiscUtilsKt.castOrDefault(((SparseArray)apply3).get(8477), List.class, null);
                                break imeiListLookup;
                            }
                        }
                    }
                    list4 = (List<Object>)new LinkedList();
                }
                CollectionUtils.log("getDevImeis\uff1a" + list4);
                if (list4 != null) {
                    final Iterator<Object> iterator2 = list4.iterator();
                    while (iterator2.hasNext()) {
                        CollectionUtils.log("getDevImeis item: " + (String)iterator2.next());
                    }
                }
                final StringBuilder sb10 = new StringBuilder("getDevOaid\uff1a");
                final SparseArray settings11 = this.settings;
                String str5;
                if (settings11 != null) {
                    str5 = (String)MiscUtilsKt.castOrDefault(settings11.get(8486), String.class, null);
                }
                else {
                    str5 = "";
                }
                // isOaidAllowed takes its default MiscUtilsKt path for the kinds that reach this
                // branch, so its value lines up with the OAID string read inline just before it.
                CollectionUtils.log(CommonUtils.appendLabeled(sb10, str5, "isCanUseOaid\uff1a").append(this.isOaidAllowed()).toString());
                final StringBuilder sb11 = new StringBuilder();
                sb11.append("isCanUseMacAddress\uff1a");
                // This line reports isWifiStateAllowed, which reads key 8480, the same value
                // already logged on the wifi-state line. No separate key is read for it.
                sb11.append(this.isWifiStateAllowed());
                CollectionUtils.log(sb11.toString());
                final StringBuilder sb12 = new StringBuilder();
                sb12.append("isProgrammaticRecommend\uff1a");
                final SparseArray settings12 = this.settings;
                boolean b;
                // Inline copy of isRecommendationAllowed using MiscUtilsKt. It reads key 8028 of
                // the function result and is true on each of the three exits that never reach that
                // key.
                if (settings12 != null) {
                    final Function<SparseArray, SparseArray> function4 = (Function<SparseArray, SparseArray>)MiscUtilsKt.asFunction(MiscUtilsKt.castOrDefault(settings12.get(8311), Object.class, null));
                    if (function4 != null) {
                        final SparseArray<Object> sparseArray5 = new SparseArray<>();
                        CommonUtils.prepareRequest(-99999986, sparseArray5, -99999987, -99999985, SparseArray.class);
                        final Object apply4 = function4.apply(sparseArray5);
                        if (apply4 instanceof SparseArray) {
                            b = (boolean)MiscUtilsKt.castOrDefault(((SparseArray)apply4).get(8028), Boolean.class, Boolean.FALSE);
                        }
                        else {
                            b = true;
                        }
                    }
                    else {
                        b = true;
                    }
                }
                else {
                    b = true;
                }
                sb12.append(b);
                CollectionUtils.log(sb12.toString());
                final StringBuilder sb13 = new StringBuilder();
                sb13.append("isCanUsePermissionRecordAudio\uff1a");
                final SparseArray settings13 = this.settings;
                // Starts as true so that a null settings map reports true without an else branch.
                // Otherwise key 8549 is read with FALSE as the fallback.
                boolean recordAudio = true;
                if (settings13 != null) {
                    recordAudio = (boolean)MiscUtilsKt.castOrDefault(settings13.get(8549), Boolean.class, Boolean.FALSE);
                }
                sb13.append(recordAudio);
                CollectionUtils.log(sb13.toString());
                CollectionUtils.log("---------  sdk \u9690\u79c1\u8bbe\u7f6e end ----");
                return;
            }
            // Covers the same fields as the default block, but reads through ImeUtils and logs
            // through MiscUtilsKt.logInfo. Most values are chained into fewer lines:
            // CommonUtils.appendBoolean and appendString each receive the builder, a value and the
            // label of the following field, and the next call continues from the builder they
            // return.
            case 5: {
                MiscUtilsKt.logInfo("---------  sdk \u9690\u79c1\u8bbe\u7f6e start ----");
                final StringBuilder sb14 = new StringBuilder();
                sb14.append("isCanUseLocation\uff1a");
                final SparseArray settings14 = this.settings;
                boolean castOrDefault5;
                if (settings14 != null) {
                    castOrDefault5 = (boolean)ImeUtils.castOrDefault(settings14.get(8024), Boolean.class, Boolean.FALSE);
                }
                else {
                    castOrDefault5 = true;
                }
                sb14.append(castOrDefault5);
                MiscUtilsKt.logInfo(sb14.toString());
                final SparseArray settings15 = this.settings;
                Vec2 vec3 = null;
                locationLookup: {
                    if (settings15 != null) {
                        // ImeUtils is used for both the conversion to a Function and the read of
                        // 8312, keeping this block on a single helper throughout.
                        final Function<SparseArray, SparseArray> function5 = (Function<SparseArray, SparseArray>)ImeUtils.asFunction(ImeUtils.castOrDefault(settings15.get(8312), Object.class, null));
                        if (function5 != null) {
                            final SparseArray<Object> sparseArray6 = new SparseArray<>();
                            CommonUtils.prepareRequest(-99999986, sparseArray6, -99999987, -99999985, SparseArray.class);
                            final Object apply5 = function5.apply(sparseArray6);
                            if (apply5 instanceof SparseArray) {
                                final SparseArray sparseArray7 = (SparseArray)apply5;
                                vec3 = new Vec2((Double)ImeUtils.castOrDefault(sparseArray7.get(8481), Double.class, 0.0), (Double)ImeUtils.castOrDefault(sparseArray7.get(8482), Double.class, 0.0));
                                break locationLookup;
                            }
                        }
                    }
                    vec3 = null;
                }
                String str6;
                if (vec3 != null) {
                    final StringBuilder sb15 = new StringBuilder();
                    sb15.append("getLocation getLatitude\uff1a");
                    sb15.append(vec3.first);
                    MiscUtilsKt.logInfo(sb15.toString());
                    str6 = "getLocation getLongitude\uff1a" + vec3.second;
                }
                else {
                    str6 = "getLocation is null";
                }
                MiscUtilsKt.logInfo(str6);
                // The app-list flag at 8026 and the phone-state flag at 8023 are read inline
                // rather than through isAppListAllowed and isPhoneStateAllowed, which would use
                // MiscUtilsKt and UrlUtils for kind 5.
                final StringBuilder sb16 = new StringBuilder("appList\uff1a");
                final SparseArray settings16 = this.settings;
                boolean castOrDefault7;
                if (settings16 != null) {
                    castOrDefault7 = (boolean)ImeUtils.castOrDefault(settings16.get(8026), Boolean.class, Boolean.FALSE);
                }
                else {
                    castOrDefault7 = true;
                }
                final StringBuilder sb16b = CommonUtils.appendBoolean(sb16, castOrDefault7, "isCanUsePhoneState\uff1a");
                final SparseArray settings17 = this.settings;
                boolean castOrDefault8;
                if (settings17 != null) {
                    castOrDefault8 = (boolean)ImeUtils.castOrDefault(settings17.get(8023), Boolean.class, Boolean.FALSE);
                }
                else {
                    castOrDefault8 = true;
                }
                // The app-list flag, the phone-state flag and isPersonalAdsLimited end up on one
                // logged line, because each append call is given the label that follows it.
                MiscUtilsKt.logInfo(CommonUtils.appendBoolean(sb16b, castOrDefault8, "isLimitPersonalAds\uff1a").append(this.isPersonalAdsLimited()).toString());
                // A single builder carries six fields, from the IMEI string through the Android id
                // string, and it is logged only once all of them have been appended.
                final StringBuilder sb18 = new StringBuilder("getDevImei\uff1a");
                final SparseArray settings18 = this.settings;
                String str7;
                if (settings18 != null) {
                    str7 = (String)ImeUtils.castOrDefault(settings18.get(8484), String.class, null);
                }
                else {
                    str7 = "";
                }
                final StringBuilder sb18b = CommonUtils.appendString(sb18, str7, "isCanUseWifiState\uff1a");
                final SparseArray settings19 = this.settings;
                boolean castOrDefault9;
                if (settings19 != null) {
                    castOrDefault9 = (boolean)ImeUtils.castOrDefault(settings19.get(8480), Boolean.class, Boolean.FALSE);
                }
                else {
                    castOrDefault9 = true;
                }
                final StringBuilder sb18c = CommonUtils.appendBoolean(sb18b, castOrDefault9, "getMacAddress\uff1a");
                final SparseArray settings20 = this.settings;
                String str8;
                if (settings20 != null) {
                    str8 = (String)ImeUtils.castOrDefault(settings20.get(8487), String.class, null);
                }
                else {
                    str8 = "";
                }
                final StringBuilder sb18d = CommonUtils.appendString(sb18c, str8, "isCanUseWriteExternal\uff1a");
                final SparseArray settings21 = this.settings;
                boolean castOrDefault10;
                if (settings21 != null) {
                    castOrDefault10 = (boolean)ImeUtils.castOrDefault(settings21.get(8025), Boolean.class, Boolean.FALSE);
                }
                else {
                    castOrDefault10 = true;
                }
                final StringBuilder sb18e = CommonUtils.appendBoolean(sb18d, castOrDefault10, "isCanUseAndroidId\uff1a");
                final SparseArray settings22 = this.settings;
                boolean castOrDefault11;
                if (settings22 != null) {
                    castOrDefault11 = (boolean)ImeUtils.castOrDefault(settings22.get(8479), Boolean.class, Boolean.FALSE);
                }
                else {
                    castOrDefault11 = true;
                }
                final StringBuilder sb18f = CommonUtils.appendBoolean(sb18e, castOrDefault11, "getAndroidId\uff1a");
                final SparseArray settings23 = this.settings;
                String str9;
                if (settings23 != null) {
                    str9 = (String)ImeUtils.castOrDefault(settings23.get(8485), String.class, null);
                }
                else {
                    str9 = "";
                }
                sb18f.append(str9);
                MiscUtilsKt.logInfo(sb18f.toString());
                final SparseArray settings24 = this.settings;
                List<Object> list6 = null;
                appListLookup: {
                    if (settings24 != null) {
                        // As in the default branch, the 8311 function is applied separately for
                        // the app list here and for the IMEI list below.
                        final Function<SparseArray, SparseArray> function6 = (Function<SparseArray, SparseArray>)ImeUtils.asFunction(ImeUtils.castOrDefault(settings24.get(8311), Object.class, null));
                        if (function6 != null) {
                            final SparseArray<Object> sparseArray8 = new SparseArray<>();
                            CommonUtils.prepareRequest(-99999986, sparseArray8, -99999987, -99999985, SparseArray.class);
                            final Object apply6 = function6.apply(sparseArray8);
                            if (apply6 instanceof SparseArray) {
                                list6 = (List<Object>)ImeUtils.castOrDefault(((SparseArray)apply6).get(8476), List.class, null);
                                break appListLookup;
                            }
                        }
                    }
                    list6 = (List<Object>)new LinkedList();
                }
                MiscUtilsKt.logInfo("getAppList\uff1a" + list6);
                if (list6 != null) {
                    final Iterator<Object> iterator3 = list6.iterator();
                    while (iterator3.hasNext()) {
                        MiscUtilsKt.logInfo("getAppList item: " + (String)iterator3.next());
                    }
                }
                final SparseArray settings25 = this.settings;
                List<Object> list8 = null;
                imeiListLookup: {
                    if (settings25 != null) {
                        final Function<SparseArray, SparseArray> function7 = (Function<SparseArray, SparseArray>)ImeUtils.asFunction(ImeUtils.castOrDefault(settings25.get(8311), Object.class, null));
                        if (function7 != null) {
                            final SparseArray<Object> sparseArray9 = new SparseArray<>();
                            CommonUtils.prepareRequest(-99999986, sparseArray9, -99999987, -99999985, SparseArray.class);
                            final Object apply7 = function7.apply(sparseArray9);
                            if (apply7 instanceof SparseArray) {
                                list8 = (List<Object>)ImeUtils.castOrDefault(((SparseArray)apply7).get(8477), List.class, null);
                                break imeiListLookup;
                            }
                        }
                    }
                    list8 = (List<Object>)new LinkedList();
                }
                MiscUtilsKt.logInfo("getDevImeis\uff1a" + list8);
                if (list8 != null) {
                    final Iterator<Object> iterator4 = list8.iterator();
                    while (iterator4.hasNext()) {
                        MiscUtilsKt.logInfo("getDevImeis item: " + (String)iterator4.next());
                    }
                }
                final StringBuilder sb19 = new StringBuilder("getDevOaid\uff1a");
                final SparseArray settings26 = this.settings;
                String str10;
                if (settings26 != null) {
                    str10 = (String)ImeUtils.castOrDefault(settings26.get(8486), String.class, null);
                }
                else {
                    str10 = "";
                }
                MiscUtilsKt.logInfo(CommonUtils.appendString(sb19, str10, "isCanUseOaid\uff1a").append(this.isOaidAllowed()).toString());
                // This block reads key 8480 inline with ImeUtils for the MAC line, and appends the
                // recommendation flag and the record-audio flag to the same builder before logging
                // it.
                final StringBuilder sb20 = new StringBuilder("isCanUseMacAddress\uff1a");
                final SparseArray settings27 = this.settings;
                boolean castOrDefault12;
                if (settings27 != null) {
                    castOrDefault12 = (boolean)ImeUtils.castOrDefault(settings27.get(8480), Boolean.class, Boolean.FALSE);
                }
                else {
                    castOrDefault12 = true;
                }
                final StringBuilder sb20b = CommonUtils.appendBoolean(sb20, castOrDefault12, "isProgrammaticRecommend\uff1a");
                final SparseArray settings28 = this.settings;
                boolean b2;
                if (settings28 != null) {
                    // Inline recommendation lookup through ImeUtils. It reads 8028 from the
                    // function result and is true on each early exit, matching the default
                    // branch's rules.
                    final Function<SparseArray, SparseArray> function8 = (Function<SparseArray, SparseArray>)ImeUtils.asFunction(ImeUtils.castOrDefault(settings28.get(8311), Object.class, null));
                    if (function8 != null) {
                        final SparseArray<Object> sparseArray10 = new SparseArray<>();
                        CommonUtils.prepareRequest(-99999986, sparseArray10, -99999987, -99999985, SparseArray.class);
                        final Object apply8 = function8.apply(sparseArray10);
                        if (apply8 instanceof SparseArray) {
                            b2 = (boolean)ImeUtils.castOrDefault(((SparseArray)apply8).get(8028), Boolean.class, Boolean.FALSE);
                        }
                        else {
                            b2 = true;
                        }
                    }
                    else {
                        b2 = true;
                    }
                }
                else {
                    b2 = true;
                }
                final StringBuilder sb20c = CommonUtils.appendBoolean(sb20b, b2, "isCanUsePermissionRecordAudio\uff1a");
                final SparseArray settings29 = this.settings;
                boolean castOrDefault6 = true;
                if (settings29 != null) {
                    castOrDefault6 = (boolean)ImeUtils.castOrDefault(settings29.get(8549), Boolean.class, Boolean.FALSE);
                }
                sb20c.append(castOrDefault6);
                MiscUtilsKt.logInfo(sb20c.toString());
                MiscUtilsKt.logInfo("---------  sdk \u9690\u79c1\u8bbe\u7f6e end ----");
                return;
            }
            // Relies mostly on the getters, which for kind 3 all resolve to their UrlUtils
            // branches. Location comes from getLocationFallback, which also uses UrlUtils. The
            // remaining values are read inline with UrlUtils and joined through StringBuilderUtils
            // instead of CommonUtils.
            case 3: {
                DefaultLogger.logDefaultInfo("---------  sdk \u9690\u79c1\u8bbe\u7f6e start ----");
                DefaultLogger.logDefaultInfo("isCanUseLocation\uff1a" + this.isLocationAllowed());
                final Vec2 locationFallback = this.getLocationFallback();
                String str11;
                if (locationFallback != null) {
                    DefaultLogger.logDefaultInfo("getLocation getLatitude\uff1a" + locationFallback.first);
                    str11 = "getLocation getLongitude\uff1a" + locationFallback.second;
                }
                else {
                    str11 = "getLocation is null";
                }
                DefaultLogger.logDefaultInfo(str11);
                DefaultLogger.logDefaultInfo("appList\uff1a" + this.isAppListAllowed());
                DefaultLogger.logDefaultInfo("isCanUsePhoneState\uff1a" + this.isPhoneStateAllowed());
                DefaultLogger.logDefaultInfo("isLimitPersonalAds\uff1a" + this.isPersonalAdsLimited());
                final StringBuilder sb21 = new StringBuilder("getDevImei\uff1a");
                final SparseArray settings30 = this.settings;
                String str12;
                if (settings30 != null) {
                    str12 = (String)UrlUtils.castOrDefault(settings30.get(8484), String.class, null);
                }
                else {
                    str12 = "";
                }
                // StringBuilderUtils.appendLabeled and appendBoolean are called with the same
                // argument order as the CommonUtils versions: builder, value, next label.
                final StringBuilder sb21b = StringBuilderUtils.appendLabeled(sb21, str12, "isCanUseWifiState\uff1a");
                final SparseArray settings31 = this.settings;
                boolean b3;
                if (settings31 != null) {
                    b3 = (boolean)UrlUtils.castOrDefault(settings31.get(8480), Boolean.class, Boolean.FALSE);
                }
                else {
                    b3 = true;
                }
                final StringBuilder sb21c = StringBuilderUtils.appendBoolean(sb21b, b3, "getMacAddress\uff1a");
                final SparseArray settings32 = this.settings;
                String str13;
                if (settings32 != null) {
                    str13 = (String)UrlUtils.castOrDefault(settings32.get(8487), String.class, null);
                }
                else {
                    str13 = "";
                }
                final StringBuilder sb21d = StringBuilderUtils.appendLabeled(sb21c, str13, "isCanUseWriteExternal\uff1a");
                final SparseArray settings33 = this.settings;
                boolean b4;
                if (settings33 != null) {
                    b4 = (boolean)UrlUtils.castOrDefault(settings33.get(8025), Boolean.class, Boolean.FALSE);
                }
                else {
                    b4 = true;
                }
                // The write-external value at 8025 and isAndroidIdAllowed close the combined line
                // that began with the IMEI string.
                DefaultLogger.logDefaultInfo(StringBuilderUtils.appendBoolean(sb21d, b4, "isCanUseAndroidId\uff1a").append(this.isAndroidIdAllowed()).toString());
                final StringBuilder sb22 = new StringBuilder();
                sb22.append("getAndroidId\uff1a");
                final SparseArray settings34 = this.settings;
                String str14;
                if (settings34 != null) {
                    str14 = (String)UrlUtils.castOrDefault(settings34.get(8485), String.class, null);
                }
                else {
                    str14 = "";
                }
                sb22.append(str14);
                DefaultLogger.logDefaultInfo(sb22.toString());
                final SparseArray settings35 = this.settings;
                List<Object> list10 = null;
                // Same fallback rules as the default branch: an empty LinkedList on any early
                // exit, with the null check covering a null list from the final read.
                appListLookup: {
                    if (settings35 != null) {
                        final Function<SparseArray, SparseArray> function9 = (Function<SparseArray, SparseArray>)UrlUtils.asFunction(UrlUtils.castOrDefault(settings35.get(8311), Object.class, null));
                        if (function9 != null) {
                            final SparseArray<Object> sparseArray11 = new SparseArray<>();
                            CommonUtils.prepareRequest(-99999986, sparseArray11, -99999987, -99999985, SparseArray.class);
                            final Object apply9 = function9.apply(sparseArray11);
                            if (apply9 instanceof SparseArray) {
                                list10 = (List<Object>)UrlUtils.castOrDefault(((SparseArray)apply9).get(8476), List.class, null);
                                break appListLookup;
                            }
                        }
                    }
                    list10 = (List<Object>)new LinkedList();
                }
                DefaultLogger.logDefaultInfo("getAppList\uff1a" + list10);
                if (list10 != null) {
                    final Iterator<Object> iterator5 = list10.iterator();
                    while (iterator5.hasNext()) {
                        DefaultLogger.logDefaultInfo("getAppList item: " + (String)iterator5.next());
                    }
                }
                final SparseArray settings36 = this.settings;
                List<Object> list12 = null;
                imeiListLookup: {
                    if (settings36 != null) {
                        final Function<SparseArray, SparseArray> function10 = (Function<SparseArray, SparseArray>)UrlUtils.asFunction(UrlUtils.castOrDefault(settings36.get(8311), Object.class, null));
                        if (function10 != null) {
                            final SparseArray<Object> sparseArray12 = new SparseArray<>();
                            CommonUtils.prepareRequest(-99999986, sparseArray12, -99999987, -99999985, SparseArray.class);
                            final Object apply10 = function10.apply(sparseArray12);
                            if (apply10 instanceof SparseArray) {
                                list12 = (List<Object>)UrlUtils.castOrDefault(((SparseArray)apply10).get(8477), List.class, null);
                                break imeiListLookup;
                            }
                        }
                    }
                    list12 = (List<Object>)new LinkedList();
                }
                DefaultLogger.logDefaultInfo("getDevImeis\uff1a" + list12);
                if (list12 != null) {
                    final Iterator<Object> iterator6 = list12.iterator();
                    while (iterator6.hasNext()) {
                        DefaultLogger.logDefaultInfo("getDevImeis item: " + (String)iterator6.next());
                    }
                }
                final StringBuilder sb23 = new StringBuilder("getDevOaid\uff1a");
                final SparseArray settings37 = this.settings;
                String str15;
                if (settings37 != null) {
                    str15 = (String)UrlUtils.castOrDefault(settings37.get(8486), String.class, null);
                }
                else {
                    str15 = "";
                }
                DefaultLogger.logDefaultInfo(StringBuilderUtils.appendLabeled(sb23, str15, "isCanUseOaid\uff1a").append(this.isOaidAllowed()).toString());
                final StringBuilder sb24 = new StringBuilder("isCanUseMacAddress\uff1a");
                final SparseArray settings38 = this.settings;
                boolean b5;
                if (settings38 != null) {
                    b5 = (boolean)UrlUtils.castOrDefault(settings38.get(8480), Boolean.class, Boolean.FALSE);
                }
                else {
                    b5 = true;
                }
                final StringBuilder sb24b = StringBuilderUtils.appendBoolean(sb24, b5, "isProgrammaticRecommend\uff1a");
                final SparseArray settings39 = this.settings;
                boolean b6;
                if (settings39 != null) {
                    // Inline UrlUtils copy of the recommendation lookup, since
                    // isRecommendationAllowed always uses AppUtils2.
                    final Function<SparseArray, SparseArray> function11 = (Function<SparseArray, SparseArray>)UrlUtils.asFunction(UrlUtils.castOrDefault(settings39.get(8311), Object.class, null));
                    if (function11 != null) {
                        final SparseArray<Object> sparseArray13 = new SparseArray<>();
                        CommonUtils.prepareRequest(-99999986, sparseArray13, -99999987, -99999985, SparseArray.class);
                        final Object apply11 = function11.apply(sparseArray13);
                        if (apply11 instanceof SparseArray) {
                            b6 = (boolean)UrlUtils.castOrDefault(((SparseArray)apply11).get(8028), Boolean.class, Boolean.FALSE);
                        }
                        else {
                            b6 = true;
                        }
                    }
                    else {
                        b6 = true;
                    }
                }
                else {
                    b6 = true;
                }
                final StringBuilder sb24c = StringBuilderUtils.appendBoolean(sb24b, b6, "isCanUsePermissionRecordAudio\uff1a");
                final SparseArray settings40 = this.settings;
                boolean recordAudio = true;
                if (settings40 != null) {
                    recordAudio = (boolean)UrlUtils.castOrDefault(settings40.get(8549), Boolean.class, Boolean.FALSE);
                }
                sb24c.append(recordAudio);
                DefaultLogger.logDefaultInfo(sb24c.toString());
                DefaultLogger.logDefaultInfo("---------  sdk \u9690\u79c1\u8bbe\u7f6e end ----");
                return;
            }
            // Calls getLocation, getAppList, getDevImeis, isWifiStateAllowed, isOaidAllowed,
            // isRecommendationAllowed and isPersonalAdsLimited, all of which take AppUtils2 paths
            // for kind 1. The remaining keys are read inline with AppUtils2.getIfInstance, and
            // everything is logged through AuthLogger.
            case 1: {
                AuthLogger.logInfo("---------  sdk \u9690\u79c1\u8bbe\u7f6e start ----");
                final StringBuilder sb25 = new StringBuilder();
                sb25.append("isCanUseLocation\uff1a");
                final SparseArray settings41 = this.settings;
                boolean ifInstance2;
                if (settings41 != null) {
                    ifInstance2 = (boolean)AppUtils2.getIfInstance(settings41.get(8024), Boolean.class, Boolean.FALSE);
                }
                else {
                    ifInstance2 = true;
                }
                sb25.append(ifInstance2);
                AuthLogger.logInfo(sb25.toString());
                final Vec2 location = this.getLocation();
                String str16;
                if (location != null) {
                    final StringBuilder sb26 = new StringBuilder();
                    sb26.append("getLocation getLatitude\uff1a");
                    sb26.append(location.first);
                    AuthLogger.logInfo(sb26.toString());
                    str16 = "getLocation getLongitude\uff1a" + location.second;
                }
                else {
                    str16 = "getLocation is null";
                }
                AuthLogger.logInfo(str16);
                final StringBuilder sb27 = new StringBuilder();
                sb27.append("appList\uff1a");
                final SparseArray settings42 = this.settings;
                boolean ifInstance4;
                if (settings42 != null) {
                    ifInstance4 = (boolean)AppUtils2.getIfInstance(settings42.get(8026), Boolean.class, Boolean.FALSE);
                }
                else {
                    ifInstance4 = true;
                }
                sb27.append(ifInstance4);
                AuthLogger.logInfo(sb27.toString());
                final StringBuilder sb27b = new StringBuilder();
                sb27b.append("isCanUsePhoneState\uff1a");
                final SparseArray settings43 = this.settings;
                boolean ifInstance5;
                if (settings43 != null) {
                    ifInstance5 = (boolean)AppUtils2.getIfInstance(settings43.get(8023), Boolean.class, Boolean.FALSE);
                }
                else {
                    ifInstance5 = true;
                }
                sb27b.append(ifInstance5);
                AuthLogger.logInfo(sb27b.toString());
                AuthLogger.logInfo("isLimitPersonalAds\uff1a" + this.isPersonalAdsLimited());
                final StringBuilder sb28 = new StringBuilder("getDevImei\uff1a");
                final SparseArray settings44 = this.settings;
                String s;
                if (settings44 != null) {
                    s = (String)AppUtils2.getIfInstance(settings44.get(8484), String.class, null);
                }
                else {
                    s = "";
                }
                AuthLogger.logInfo(StringBuilderUtils.appendString(sb28, s, "isCanUseWifiState\uff1a").append(this.isWifiStateAllowed()).toString());
                final StringBuilder sb29 = new StringBuilder("getMacAddress\uff1a");
                final SparseArray settings45 = this.settings;
                String s2;
                if (settings45 != null) {
                    s2 = (String)AppUtils2.getIfInstance(settings45.get(8487), String.class, null);
                }
                else {
                    s2 = "";
                }
                final StringBuilder sb29b = StringBuilderUtils.appendString(sb29, s2, "isCanUseWriteExternal\uff1a");
                final SparseArray settings46 = this.settings;
                boolean ifInstance6;
                if (settings46 != null) {
                    ifInstance6 = (boolean)AppUtils2.getIfInstance(settings46.get(8025), Boolean.class, Boolean.FALSE);
                }
                else {
                    ifInstance6 = true;
                }
                sb29b.append(ifInstance6);
                AuthLogger.logInfo(sb29b.toString());
                final StringBuilder sb30 = new StringBuilder();
                sb30.append("isCanUseAndroidId\uff1a");
                final SparseArray settings47 = this.settings;
                boolean ifInstance7;
                if (settings47 != null) {
                    ifInstance7 = (boolean)AppUtils2.getIfInstance(settings47.get(8479), Boolean.class, Boolean.FALSE);
                }
                else {
                    ifInstance7 = true;
                }
                sb30.append(ifInstance7);
                AuthLogger.logInfo(sb30.toString());
                final StringBuilder sb31 = new StringBuilder();
                sb31.append("getAndroidId\uff1a");
                final SparseArray settings48 = this.settings;
                String s3;
                if (settings48 != null) {
                    s3 = (String)AppUtils2.getIfInstance(settings48.get(8485), String.class, null);
                }
                else {
                    s3 = "";
                }
                sb31.append(s3);
                AuthLogger.logInfo(sb31.toString());
                // getAppList and getDevImeis each apply the 8311 function once more. Their results
                // can still be null, hence the null checks before iterating.
                final List<Object> appList = this.getAppList();
                AuthLogger.logInfo("getAppList\uff1a" + appList);
                if (appList != null) {
                    final Iterator<Object> iterator7 = appList.iterator();
                    while (iterator7.hasNext()) {
                        AuthLogger.logInfo("getAppList item: " + (String)iterator7.next());
                    }
                }
                final List<Object> devImeis = this.getDevImeis();
                AuthLogger.logInfo("getDevImeis\uff1a" + devImeis);
                if (devImeis != null) {
                    final Iterator<Object> iterator8 = devImeis.iterator();
                    while (iterator8.hasNext()) {
                        AuthLogger.logInfo("getDevImeis item: " + (String)iterator8.next());
                    }
                }
                final StringBuilder sb32 = new StringBuilder("getDevOaid\uff1a");
                final SparseArray settings49 = this.settings;
                String s4;
                if (settings49 != null) {
                    s4 = (String)AppUtils2.getIfInstance(settings49.get(8486), String.class, null);
                }
                else {
                    s4 = "";
                }
                AuthLogger.logInfo(StringBuilderUtils.appendString(sb32, s4, "isCanUseOaid\uff1a").append(this.isOaidAllowed()).toString());
                // As in the default branch, the MAC line reports isWifiStateAllowed.
                AuthLogger.logInfo("isCanUseMacAddress\uff1a" + this.isWifiStateAllowed());
                AuthLogger.logInfo("isProgrammaticRecommend\uff1a" + this.isRecommendationAllowed());
                final StringBuilder sb33 = new StringBuilder();
                sb33.append("isCanUsePermissionRecordAudio\uff1a");
                final SparseArray settings50 = this.settings;
                boolean ifInstance3 = true;
                if (settings50 != null) {
                    ifInstance3 = (boolean)AppUtils2.getIfInstance(settings50.get(8549), Boolean.class, Boolean.FALSE);
                }
                sb33.append(ifInstance3);
                AuthLogger.logInfo(sb33.toString());
                AuthLogger.logInfo("---------  sdk \u9690\u79c1\u8bbe\u7f6e end ----");
                return;
            }
        }
    }

    /**
     * Runs the same test as hasCache in every branch; only the listed case labels differ. Both
     * methods therefore give the same result for any kind, and either one guards cache reads
     * equally well.
     */
    public boolean hasAnyCache() {
        switch (this.kind) {
            default: {
                final SparseArray cache = this.cache;
                return cache != null && cache.size() > 0;
            }
            case 5: {
                final SparseArray cache2 = this.cache;
                return cache2 != null && cache2.size() > 0;
            }
            case 3: {
                final SparseArray cache3 = this.cache;
                return cache3 != null && cache3.size() > 0;
            }
            case 1: {
                final SparseArray cache4 = this.cache;
                return cache4 != null && cache4.size() > 0;
            }
        }
    }

    /**
     * Reads key 8007 of cache through the kind's helper (4 ImeUtils, 2 UrlUtils, 0 AppUtils2,
     * otherwise MiscUtilsKt). It returns null when the cache is null or empty, and null is also
     * the fallback passed to the helper.
     */
    public String getCacheString() {
        switch (this.kind) {
            default: {
                if (this.hasCache()) {
                    return (String)MiscUtilsKt.castOrDefault(this.cache.get(8007), String.class, null);
                }
                return null;
            }
            case 4: {
                if (this.hasCache()) {
                    return (String)ImeUtils.castOrDefault(this.cache.get(8007), String.class, null);
                }
                return null;
            }
            case 2: {
                if (this.hasCache()) {
                    return (String)UrlUtils.castOrDefault(this.cache.get(8007), String.class, null);
                }
                return null;
            }
            case 0: {
                if (this.hasCache()) {
                    return (String)AppUtils2.getIfInstance(this.cache.get(8007), String.class, null);
                }
                return null;
            }
        }
    }

    /**
     * Reads key 13 of settings, with two different defaults. A null map returns 1, while a present
     * map passes 0 as the fallback, so assigning settings without a usable Integer at 13 turns the
     * result from 1 into 0. Kind 0 uses AppUtils2 and the rest MiscUtilsKt.
     */
    public int getFlagInt() {
        switch (this.kind) {
            default: {
                final SparseArray settings = this.settings;
                if (settings == null) {
                    return 1;
                }
                return (int)MiscUtilsKt.castOrDefault(settings.get(13), Integer.class, 0);
            }
            case 0: {
                final SparseArray settings2 = this.settings;
                if (settings2 == null) {
                    return 1;
                }
                return (int)AppUtils2.getIfInstance(settings2.get(13), Integer.class, 0);
            }
        }
    }

    /**
     * Reads key 3 of cache through MiscUtilsKt for every kind, guarded by hasAnyCache. The result
     * is null when the cache is null or empty.
     */
    public String getCachedName() {
        if (this.hasAnyCache()) {
            return (String)MiscUtilsKt.castOrDefault(this.cache.get(3), String.class, null);
        }
        return null;
    }

    /**
     * Kind-independent AppUtils2 version of the 8311 round trip, reading key 8476. Each early exit
     * returns a new empty LinkedList that callers can iterate. The final read, however, passes
     * null as its fallback, so a present function whose result lacks a usable list can still yield
     * null.
     */
    public List<Object> getAppList() {
        final SparseArray settings = this.settings;
        if (settings == null) {
            return (List<Object>)new LinkedList();
        }
        final Function<SparseArray, SparseArray> function = (Function<SparseArray, SparseArray>)AppUtils2.asFunction(AppUtils2.getIfInstance(settings.get(8311), Object.class, null));
        if (function == null) {
            return (List<Object>)new LinkedList();
        }
        final SparseArray<Object> sparseArray = new SparseArray<>();
        CommonUtils.prepareRequest(-99999986, sparseArray, -99999987, -99999985, SparseArray.class);
        final Object apply = function.apply(sparseArray);
        if (!(apply instanceof SparseArray)) {
            return (List<Object>)new LinkedList();
        }
        return (List<Object>)AppUtils2.getIfInstance(((SparseArray)apply).get(8476), List.class, null);
    }

    /**
     * Looks up the value under this method's fixed key in the map from getExtraMap. A null map, a
     * missing key or a value that is not a String all give "".
     */
    public String getBaiduAppsId() {
        final Map<String, ?> extraMap = this.getExtraMap();
        if (extraMap == null) {
            return "";
        }
        final Object value = extraMap.get("key_baidu_appsid");
        if (value instanceof String) {
            return (String)value;
        }
        return "";
    }

    /**
     * Returns true only for a Boolean TRUE entry. instanceof rejects null, so a missing key gives
     * false without attempting to unbox null.
     */
    public boolean isBaiduCacheVideoOnlyWifi() {
        final Map<String, ?> extraMap = this.getExtraMap();
        if (extraMap == null) {
            return false;
        }
        final Object value = extraMap.get("key_baidu_cache_video_only_wifi");
        return value instanceof Boolean && (boolean)value;
    }

    /**
     * Returns the raw map value with no type check. It is null when the map or the key is missing,
     * and the caller has to know the expected type.
     */
    public Object getBaiduRequestParameters() {
        final Map<String, ?> extraMap = this.getExtraMap();
        if (extraMap == null) {
            return null;
        }
        return extraMap.get("key_baidu_request_parameters");
    }

    /**
     * Same steps as getAppList, but reads key 8477 of the function result. The function at 8311 is
     * applied on every call, so calling both methods costs two applications and two request
     * arrays.
     */
    public List<Object> getDevImeis() {
        final SparseArray settings = this.settings;
        if (settings == null) {
            return (List<Object>)new LinkedList();
        }
        final Function<SparseArray, SparseArray> function = (Function<SparseArray, SparseArray>)AppUtils2.asFunction(AppUtils2.getIfInstance(settings.get(8311), Object.class, null));
        if (function == null) {
            return (List<Object>)new LinkedList();
        }
        final SparseArray<Object> sparseArray = new SparseArray<>();
        CommonUtils.prepareRequest(-99999986, sparseArray, -99999987, -99999985, SparseArray.class);
        final Object apply = function.apply(sparseArray);
        if (!(apply instanceof SparseArray)) {
            return (List<Object>)new LinkedList();
        }
        return (List<Object>)AppUtils2.getIfInstance(((SparseArray)apply).get(8477), List.class, null);
    }

    /**
     * Reads key 10 of settings as a Float and unboxes it. It returns 0.0f both when settings is
     * null and as the fallback. Kind 0 uses AppUtils2 and the rest MiscUtilsKt.
     */
    public float getFloatSetting() {
        switch (this.kind) {
            default: {
                final SparseArray settings = this.settings;
                if (settings == null) {
                    return 0.0f;
                }
                return (float)MiscUtilsKt.castOrDefault(settings.get(10), Float.class, 0.0f);
            }
            case 0: {
                final SparseArray settings2 = this.settings;
                if (settings2 == null) {
                    return 0.0f;
                }
                return (float)AppUtils2.getIfInstance(settings2.get(10), Float.class, 0.0f);
            }
        }
    }

    /**
     * Returns the map stored at 8449 of extras, using the kind's helper (4 ImeUtils, 2 UrlUtils, 0
     * AppUtils2, otherwise MiscUtilsKt). The cast to Map<String, ?> is unchecked, so the
     * string-keyed getters that call this assume String keys without verifying them.
     */
    public Map<String, ?> getExtraMap() {
        switch (this.kind) {
            default: {
                final SparseArray extras = this.extras;
                if (extras == null) {
                    return null;
                }
                return (Map<String, ?>)MiscUtilsKt.castOrDefault(extras.get(8449), Map.class, null);
            }
            case 4: {
                final SparseArray extras2 = this.extras;
                if (extras2 == null) {
                    return null;
                }
                return (Map<String, ?>)ImeUtils.castOrDefault(extras2.get(8449), Map.class, null);
            }
            case 2: {
                final SparseArray extras3 = this.extras;
                if (extras3 == null) {
                    return null;
                }
                return (Map<String, ?>)UrlUtils.castOrDefault(extras3.get(8449), Map.class, null);
            }
            case 0: {
                final SparseArray extras4 = this.extras;
                if (extras4 == null) {
                    return null;
                }
                return (Map<String, ?>)AppUtils2.getIfInstance(extras4.get(8449), Map.class, null);
            }
        }
    }

    /**
     * Only an Integer value counts. A Long 30L or the String "30" stored under the key gives 0,
     * the same as a missing map or key, because the instanceof test rejects both.
     */
    public int getGdtMaxVideoDuration() {
        final Map<String, ?> extraMap = this.getExtraMap();
        if (extraMap == null) {
            return 0;
        }
        final Object value = extraMap.get("key_gdt_max_video_duration");
        if (value instanceof Integer) {
            return (int)value;
        }
        return 0;
    }

    /**
     * Follows the same rules as getGdtMaxVideoDuration for its own key. A returned 0 cannot tell
     * "unset" apart from an actual zero.
     */
    public int getGdtMinVideoDuration() {
        final Map<String, ?> extraMap = this.getExtraMap();
        if (extraMap == null) {
            return 0;
        }
        final Object value = extraMap.get("key_gdt_min_video_duration");
        if (value instanceof Integer) {
            return (int)value;
        }
        return 0;
    }

    /**
     * Returns the stored object untyped, or null when the extras map or the key is absent.
     */
    public Object getGdtVideoOption() {
        final Map<String, ?> extraMap = this.getExtraMap();
        if (extraMap == null) {
            return null;
        }
        return extraMap.get("key_gdt_video_option");
    }

    /**
     * Reads key 8 of settings as an Integer, returning 0 for a null map and as the fallback. Kind
     * 0 uses AppUtils2 and every other kind ImeUtils.
     */
    public int getIntSetting8() {
        switch (this.kind) {
            default: {
                final SparseArray settings = this.settings;
                if (settings == null) {
                    return 0;
                }
                return (int)ImeUtils.castOrDefault(settings.get(8), Integer.class, 0);
            }
            case 0: {
                final SparseArray settings2 = this.settings;
                if (settings2 == null) {
                    return 0;
                }
                return (int)AppUtils2.getIfInstance(settings2.get(8), Integer.class, 0);
            }
        }
    }

    /**
     * Converts the object at key 8300 of cache with the kind's asFunction (5 ImeUtils, 3 UrlUtils,
     * 1 AppUtils2, otherwise MiscUtilsKt). It returns null when the cache is null or empty. Unlike
     * the settings lookups, the function is handed back without being applied, and its Function
     * type is an unchecked cast.
     */
    public Function<SparseArray, SparseArray> getFunction() {
        switch (this.kind) {
            default: {
                if (this.hasAnyCache()) {
                    return (Function<SparseArray, SparseArray>) MiscUtilsKt.asFunction(MiscUtilsKt.castOrDefault(this.cache.get(8300), Object.class, null));
                }
                return null;
            }
            case 5: {
                if (this.hasAnyCache()) {
                    return (Function<SparseArray, SparseArray>) ImeUtils.asFunction(ImeUtils.castOrDefault(this.cache.get(8300), Object.class, null));
                }
                return null;
            }
            case 3: {
                if (this.hasAnyCache()) {
                    return (Function<SparseArray, SparseArray>) UrlUtils.asFunction(UrlUtils.castOrDefault(this.cache.get(8300), Object.class, null));
                }
                return null;
            }
            case 1: {
                if (this.hasAnyCache()) {
                    return (Function<SparseArray, SparseArray>) AppUtils2.asFunction(AppUtils2.getIfInstance(this.cache.get(8300), Object.class, null));
                }
                return null;
            }
        }
    }

    /**
     * AppUtils2 round trip through the function at settings key 8312, whatever the kind. The
     * function is applied to a prepared request, and a Vec2 is built from keys 8481 and 8482 of
     * the result. Each early exit returns null, but a SparseArray result without those keys still
     * gives Vec2(0.0, 0.0).
     */
    public Vec2 getLocation() {
        final SparseArray settings = this.settings;
        if (settings == null) {
            return null;
        }
        final Function<SparseArray, SparseArray> function = (Function<SparseArray, SparseArray>)AppUtils2.asFunction(AppUtils2.getIfInstance(settings.get(8312), Object.class, null));
        if (function == null) {
            return null;
        }
        final SparseArray<Object> sparseArray = new SparseArray<>();
        CommonUtils.prepareRequest(-99999986, sparseArray, -99999987, -99999985, SparseArray.class);
        final Object apply = function.apply(sparseArray);
        if (!(apply instanceof SparseArray)) {
            return null;
        }
        final SparseArray sparseArray2 = (SparseArray)apply;
        return new Vec2((Double)AppUtils2.getIfInstance(sparseArray2.get(8481), Double.class, 0.0), (Double)AppUtils2.getIfInstance(sparseArray2.get(8482), Double.class, 0.0));
    }

    /**
     * Same steps as getLocation, with UrlUtils as the helper. logPrivacySettings uses this one for
     * kind 3 and getLocation for kind 1.
     */
    public Vec2 getLocationFallback() {
        final SparseArray settings = this.settings;
        if (settings == null) {
            return null;
        }
        final Function<SparseArray, SparseArray> function = (Function<SparseArray, SparseArray>)UrlUtils.asFunction(UrlUtils.castOrDefault(settings.get(8312), Object.class, null));
        if (function == null) {
            return null;
        }
        final SparseArray<Object> sparseArray = new SparseArray<>();
        CommonUtils.prepareRequest(-99999986, sparseArray, -99999987, -99999985, SparseArray.class);
        final Object apply = function.apply(sparseArray);
        if (!(apply instanceof SparseArray)) {
            return null;
        }
        final SparseArray sparseArray2 = (SparseArray)apply;
        return new Vec2((Double)UrlUtils.castOrDefault(sparseArray2.get(8481), Double.class, 0.0), (Double)UrlUtils.castOrDefault(sparseArray2.get(8482), Double.class, 0.0));
    }

    /**
     * Reads key 16 of settings through AppUtils2. Without settings the answer is 2, but a present
     * map without a usable Integer at 16 gives the 0 fallback, so assigning settings can drop the
     * value from 2 to 0.
     */
    public int getMaxRetry() {
        final SparseArray settings = this.settings;
        if (settings == null) {
            return 2;
        }
        return (int)AppUtils2.getIfInstance(settings.get(16), Integer.class, 0);
    }

    /**
     * Reads key 8085 of cache once hasCache passes, returning 0 otherwise. Kind 4 uses ImeUtils
     * and every other kind MiscUtilsKt.
     */
    public int getCacheCount() {
        switch (this.kind) {
            default: {
                if (this.hasCache()) {
                    return (int)MiscUtilsKt.castOrDefault(this.cache.get(8085), Integer.class, 0);
                }
                return 0;
            }
            case 4: {
                if (this.hasCache()) {
                    return (int)ImeUtils.castOrDefault(this.cache.get(8085), Integer.class, 0);
                }
                return 0;
            }
        }
    }

    /**
     * Reads key 8453 of extras through MiscUtilsKt for every kind, returning 0 for a null map and
     * as the fallback.
     */
    public int getIntExtra() {
        final SparseArray extras = this.extras;
        if (extras == null) {
            return 0;
        }
        return (int)MiscUtilsKt.castOrDefault(extras.get(8453), Integer.class, 0);
    }

    /**
     * Reads key 8452 of extras through MiscUtilsKt. A null extras gives "", while the helper is
     * given null as its fallback.
     */
    public String getStringExtra() {
        final SparseArray extras = this.extras;
        if (extras == null) {
            return "";
        }
        return (String)MiscUtilsKt.castOrDefault(extras.get(8452), String.class, null);
    }

    /**
     * Reads key 8456 of extras through ImeUtils for every kind and unboxes the result with
     * floatValue. It returns 0.0f when extras is null, and 0.0f is also the fallback.
     */
    public float getExtraRatio() {
        final SparseArray extras = this.extras;
        if (extras == null) {
            return 0.0f;
        }
        return ((Float)ImeUtils.castOrDefault(extras.get(8456), Float.class, 0.0f)).floatValue();
    }
}
