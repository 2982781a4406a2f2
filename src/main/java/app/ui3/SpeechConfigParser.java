/*
 * Turns a voice-authorization response into a VoiceRecognitionConfig for one of three recognition
 * modes, returning null whenever a field is missing, malformed, expired or fails validation. Each
 * builder reads the authorization object through getStringField and parses expiry through
 * parseExpiredAt. It builds its credentials first and returns the config only after every check
 * passes. Expiry is judged against the caller's now, in epoch milliseconds.
 */
package app.ui3;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.remote.VoiceAuthorizationResponseDto;
import app.speech.AoqCredentials;
import app.speech.IatAuthorization;
import app.speech.InputMode2;
import app.speech.RelayEndpoint;
import app.speech.SparkChainCredentials;
import app.speech.TencentCredentials;
import app.speech.VoiceRecognitionConfig;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

public abstract class SpeechConfigParser {
    /**
     * Matches the whole string, which must be 1 to 128 letters, digits, dots, underscores or
     * hyphens. It is applied only to the model field, so a model such as "abc def" is rejected for
     * its space.
     */
    public static final Regex idPattern = new Regex("[A-Za-z0-9._-]{1,128}");

    /**
     * Reads expiredAt as an ISO-8601 timestamp with an offset and returns its epoch milliseconds.
     * An empty or absent field, or any text OffsetDateTime.parse rejects, gives null, so callers
     * cannot tell missing from malformed without checking the raw field first.
     */
    public static final Long parseExpiredAt(JsonObject authorization) {
        String expiredAt = getStringField(authorization, "expiredAt");
        String str = expiredAt.length() > 0 ? expiredAt : null;
        Long parsed = null;
        if (str != null) {
            Object result;
            try {
                result = OffsetDateTime.parse(str).toInstant().toEpochMilli();
            } catch (Throwable th) {
                result = ResultKt.createFailure(th);
            }
            if (!(result instanceof Result.Failure)) {
                parsed = (Long) result;
            }
        }
        return parsed;
    }

    /**
     * Accepts lengths 1 to 4096 inclusive with no ISO control characters. An empty string, 4097
     * characters, or a string holding a newline or tab all fail, so this also serves as a
     * required-field check.
     */
    public static final boolean isPrintable(String value) {
        if (1 <= value.length() && value.length() < 4097) {
            for (int i = 0; i < value.length(); i++) {
                if (Character.isISOControl(value.charAt(i))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Builds the relay-based config. Expiry is the earlier of expiredAt and now plus
     * sidExpiresInSecs; either may be absent but not both, and a present one must be valid. For
     * example, now 1000 and 60 seconds give 61000, which an expiredAt of 50000 beats.
     */
    public static final VoiceRecognitionConfig buildAliyunConfig(VoiceAuthorizationResponseDto response, long now) {
        Long expiredAt;
        Long sidExpiresAt;
        JsonObject authorization = response.authorization;
        String stringField = getStringField(authorization, "expiredAt");
        // An empty expiredAt is allowed and skipped, but text that fails to parse rejects the
        // response.
        if (stringField.length() == 0) {
            expiredAt = null;
        } else {
            expiredAt = parseExpiredAt(authorization);
            if (expiredAt == null) {
                return null;
            }
        }
        // When sidExpiresInSecs is present it must be a whole-number primitive and positive; zero
        // or negative leaves sidExpiresAt null, which is rejected just below.
        JsonElement jsonElement = authorization.get((Object) "sidExpiresInSecs");
        if (jsonElement == null) {
            sidExpiresAt = null;
        } else {
            JsonPrimitive jsonElement2 = jsonElement instanceof JsonPrimitive ? (JsonPrimitive) jsonElement : null;
            if (jsonElement2 == null) {
                return null;
            }
            Long asLong = JsonElementKt.getLongOrNull(jsonElement2);
            if (asLong == null) {
                return null;
            }
            long sidExpiresInSecs = asLong.longValue();
            if (sidExpiresInSecs <= 0) {
                sidExpiresAt = null;
            } else {
                Object result;
                try {
                    // addExact and multiplyExact throw on long overflow; the failure becomes null
                    // and rejects the response rather than wrapping to a wrong time.
                    result = Math.addExact(now, Math.multiplyExact(sidExpiresInSecs, 1000L));
                } catch (Throwable th) {
                    result = ResultKt.createFailure(th);
                }
                sidExpiresAt = (Long) (result instanceof Result.Failure ? null : result);
            }
            if (sidExpiresAt == null) {
                return null;
            }
        }
        // Nulls are dropped before taking the minimum, so with both keys absent the list is empty
        // and minOrNull gives null.
        Long expiresAt2 = CollectionsKt.minOrNull(CollectionsKt.listOfNotNull(new Long[]{expiredAt, sidExpiresAt}));
        if (expiresAt2 == null) {
            return null;
        }
        long expiresAt3 = expiresAt2.longValue();
        // The endpoint list key is required, but an empty array is accepted. A value that is not
        // an array rejects the response.
        JsonElement jsonElement3 = authorization.get((Object) "clientRelayEndpoints");
        if (!(jsonElement3 instanceof JsonArray)) {
            return null;
        }
        JsonArray endpoints = JsonElementKt.getJsonArray(jsonElement3);
        List<RelayEndpoint> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(endpoints, 10));
        int index = 0;
        for (JsonElement element : endpoints) {
            int index2 = index + 1;
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            // A non-object element rejects the whole response rather than being skipped.
            if (!(element instanceof JsonObject)) {
                return null;
            }
            JsonObject item = JsonElementKt.getJsonObject(element);
            // The route index comes from route_index first; a missing, non-primitive or
            // non-integer value falls through to the next source.
            JsonElement jsonElement4 = item.get((Object) "route_index");
            JsonPrimitive jsonPrimitive;
            if (jsonElement4 instanceof JsonPrimitive) {
                jsonPrimitive = (JsonPrimitive) jsonElement4;
            } else {
                jsonPrimitive = null;
            }
            Integer routeIndex;
            if (jsonPrimitive == null) {
                routeIndex = null;
            } else {
                routeIndex = JsonElementKt.getIntOrNull(jsonPrimitive);
            }
            if (routeIndex == null) {
                // Fall back to the camel-case key, then to the position in the array
                JsonElement jsonElement5 = item.get((Object) "routeIndex");
                JsonPrimitive jsonPrimitive2;
                if (jsonElement5 instanceof JsonPrimitive) {
                    jsonPrimitive2 = (JsonPrimitive) jsonElement5;
                } else {
                    jsonPrimitive2 = null;
                }
                Integer fallbackIndex;
                if (jsonPrimitive2 == null) {
                    fallbackIndex = null;
                } else {
                    fallbackIndex = JsonElementKt.getIntOrNull(jsonPrimitive2);
                }
                // For example, the third element with neither key gets route index 2.
                routeIndex = fallbackIndex == null ? index : fallbackIndex;
            }
            String stringField2 = getStringField(item, "endpoint");
            JsonElement jsonElement6 = item.get((Object) "port");
            JsonPrimitive portPrimitive;
            if (jsonElement6 instanceof JsonPrimitive) {
                portPrimitive = (JsonPrimitive) jsonElement6;
            } else {
                portPrimitive = null;
            }
            // Unlike the route index, port has no fallback: a missing or non-integer port rejects
            // the whole response.
            if (portPrimitive == null) {
                return null;
            }
            Integer asInt3 = JsonElementKt.getIntOrNull(portPrimitive);
            if (asInt3 == null) {
                return null;
            }
            list.add(new RelayEndpoint(routeIndex, stringField2, asInt3.intValue()));
            index = index2;
        }
        // All five text fields default to empty when absent, and each must pass isPrintable below,
        // so each is in effect required.
        String stringField3 = getStringField(authorization, "model");
        String stringField4 = getStringField(authorization, "sid");
        String stringField5 = getStringField(authorization, "aoqTokenForClient");
        String stringField6 = getStringField(authorization, "clientRelayCertFingerprint");
        String stringField7 = getStringField(authorization, "workspaceIdHash");
        // workspaceIdHash falls back to extraInfo.workspaceIdHash; with neither present it stays
        // empty and the isPrintable check rejects the response.
        if (stringField7.length() == 0) {
            JsonElement jsonElement7 = authorization.get((Object) "extraInfo");
            String str = jsonElement7 == null ? null : getStringField(JsonElementKt.getJsonObject(jsonElement7), "workspaceIdHash");
            stringField7 = str == null ? "" : str;
        }
        AoqCredentials credentials = new AoqCredentials(stringField3, stringField4, stringField5, list, stringField6, stringField7, expiresAt3);
        VoiceRecognitionConfig config = new VoiceRecognitionConfig(InputMode2.ALIYUN_ASR, null, null, null, credentials, null, expiresAt3, 46);
        // Checks run in order: expiry still in the future, credentials.isConfigured(now), model
        // matching idPattern, then all five strings printable. The && chain stops at the first
        // failure.
        if (expiresAt3 > now && credentials.isConfigured(now) && idPattern.matches(stringField3) && isPrintable(stringField3) && isPrintable(stringField4) && isPrintable(stringField5) && isPrintable(stringField6) && isPrintable(stringField7)) {
            // An empty endpoint list passes. Otherwise each endpoint needs a routeIndex of at
            // least 0, a port from 1 to 65535 and a printable endpoint, and one bad entry rejects
            // all.
            if (!list.isEmpty()) {
                Iterator<RelayEndpoint> it3 = list.iterator();
                while (it3.hasNext()) {
                    RelayEndpoint endpoint = it3.next();
                    if (endpoint.routeIndex < 0 || 1 > endpoint.port || endpoint.port >= 65536 || !isPrintable(endpoint.endpoint)) {
                        return null;
                    }
                }
            }
            return config;
        }
        return null;
    }

    /**
     * Builds the config from appId, secretId, secretKey and token. Unlike buildAliyunConfig,
     * expiredAt is mandatory: a missing or unparsable expiry returns null before any credential is
     * read.
     */
    public static final VoiceRecognitionConfig buildTencentConfig(VoiceAuthorizationResponseDto response, long now) {
        JsonObject authorization = response.authorization;
        Long expiredAt2 = parseExpiredAt(authorization);
        if (expiredAt2 == null) {
            return null;
        }
        long expiredAt3 = expiredAt2.longValue();
        // appId must parse as an int after trimming. A JSON number such as 42 reads as "42" and
        // passes, while "12a", "3000000000" or an empty value rejects.
        Integer intOrNull = StringsKt.toIntOrNull(getStringField(authorization, "appId"));
        if (intOrNull == null) {
            return null;
        }
        String secretId = getStringField(authorization, "secretId");
        String secretKey = getStringField(authorization, "secretKey");
        String token = getStringField(authorization, "token");
        TencentCredentials credentials = new TencentCredentials(intOrNull.intValue(), secretId, secretKey, token);
        VoiceRecognitionConfig config = new VoiceRecognitionConfig(InputMode2.TENCENT_ASR, null, credentials, null, null, null, expiredAt3, 58);
        // Expiry must be strictly later than now, so an expiredAt equal to now is rejected.
        if (credentials.isConfigured() && isPrintable(secretId) && isPrintable(secretKey) && isPrintable(token) && expiredAt3 > now) {
            return config;
        }
        return null;
    }

    /**
     * Chooses between two credential shapes by websocketUrl: blank means key-and-secret
     * credentials, and anything else means a URL-based authorization checked by
     * IatAuthorization.isValidAt. Both shapes need an unexpired expiredAt and a printable appId.
     */
    public static final VoiceRecognitionConfig buildXunfeiConfig(VoiceAuthorizationResponseDto response, long now) {
        JsonObject authorization = response.authorization;
        String appId = getStringField(authorization, "appId");
        String websocketUrl = getStringField(authorization, "websocketUrl");
        Long expiredAt = parseExpiredAt(authorization);
        if (expiredAt == null) {
            return null;
        }
        long expiredAt2 = expiredAt.longValue();
        // websocketUrl may be empty here, unlike under isPrintable, but it must be at most 16384
        // characters with no control characters. The loop below sets z only when it reaches the
        // end without finding one.
        if (!(expiredAt2 <= now) && isPrintable(appId) && websocketUrl.length() <= 16384) {
            boolean z = false;
            int i = 0;
            while (true) {
                if (i < websocketUrl.length()) {
                    if (Character.isISOControl(websocketUrl.charAt(i))) {
                        break;
                    }
                    i++;
                } else {
                    z = true;
                    break;
                }
            }
            if (z) {
                // getStringField already trims, so blank here means the field was missing, null,
                // non-primitive or only whitespace.
                if (StringsKt.isBlank(websocketUrl)) {
                    String apiKey = getStringField(authorization, "apiKey");
                    String apiSecret = getStringField(authorization, "apiSecret");
                    SparkChainCredentials sparkChainCredentials = new SparkChainCredentials(appId, apiKey, apiSecret);
                    VoiceRecognitionConfig config = new VoiceRecognitionConfig(InputMode2.XUNFEI_ASR, sparkChainCredentials, null, null, null, null, expiredAt2, 60);
                    if (sparkChainCredentials.isConfigured() && isPrintable(apiKey) && isPrintable(apiSecret)) {
                        return config;
                    }
                    return null;
                }
                IatAuthorization iat = new IatAuthorization(appId, websocketUrl, expiredAt2);
                VoiceRecognitionConfig config2 = new VoiceRecognitionConfig(InputMode2.XUNFEI_ASR, null, null, iat, null, null, expiredAt2, 54);
                if (iat.isValidAt(now)) {
                    return config2;
                }
                return null;
            }
            return null;
        }
        return null;
    }

    /**
     * Returns the trimmed text of a primitive field: a JSON number such as 42 reads as "42", while
     * an absent key, JSON null, an object or an array all give an empty string, so callers never
     * get null.
     */
    public static final String getStringField(JsonObject object, String name) {
        JsonElement jsonElement = object.get((Object) name);
        String str = null;
        JsonPrimitive jsonPrimitive = jsonElement instanceof JsonPrimitive ? (JsonPrimitive) jsonElement : null;
        if (jsonPrimitive != null) {
            str = JsonElementKt.getContentOrNull(jsonPrimitive);
        }
        String value = str;
        if (value == null) {
            value = "";
        }
        return StringsKt.trim(value).toString();
    }
}
