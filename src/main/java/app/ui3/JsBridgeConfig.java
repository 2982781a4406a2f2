/*
 * Holds static bridge settings and reads string fields from JSON bridge messages. The static block
 * fills the header-name fallback list, a whitelist of five bridge method names, and an
 * OriginPolicy parsed from a wildcard host pattern. readString returns the trimmed string for a
 * key, or null when the key is absent. requireString builds on it and also turns absent or blank
 * values into a BridgeException.
 */
package app.ui3;

import java.util.List;
import java.util.Set;

import app.bridge.OriginPolicy;
import app.network.ClientHeaderNames;
import app.parser.PayTypeParser;

import kotlin.collections.SetsKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

public abstract class JsBridgeConfig {
    public static final List fallbackList;
    public static final Set bridgeWhitelist;
    public static final OriginPolicy trustedOrigin;

    static {
        List list = ClientHeaderNames.INSTANCE.getHEADER_NAMES();
        fallbackList = list;
        bridgeWhitelist = SetsKt.setOf(new String[]{"ui.toast", "ui.alert", "ui.confirm", "share.wechat", "app.getRequestContext"});
        Regex originPattern = OriginPolicy.Companion.getOriginPattern();
        OriginPolicy origin = PayTypeParser.INSTANCE.originPolicyOf("https://*.app-host.example");
        // A null parse result makes static initialization throw IllegalStateException, so the
        // class cannot be used at all.
        if (origin == null) {
            throw new IllegalStateException("Required value was null.");
        }
        trustedOrigin = origin;
    }

    /**
     * An absent or blank value throws BridgeException with the key name in the message. A present
     * value that is not a string, or is too long, throws earlier, inside readString.
     */
    public static final String requireString(int maxLength, JsonObject jsonObject, String str) {
        String string = readString(maxLength, jsonObject, str);
        if (string != null) {
            if (StringsKt.isBlank(string)) {
                string = null;
            }
            if (string != null) {
                return string;
            }
        }
        throw new BridgeException(str.concat(" 缺失"));
    }

    public static final String readString(int maxLength, JsonObject jsonObject, String str) {
        JsonElement jsonElement = (JsonElement) jsonObject.get(str);
        // Only a missing key returns null. A JSON null is a JsonPrimitive whose isString is false,
        // so it throws the not-a-string error below.
        if (jsonElement == null) {
            return null;
        }
        JsonPrimitive jsonPrimitive = null;
        if (jsonElement instanceof JsonPrimitive) {
            jsonPrimitive = (JsonPrimitive) jsonElement;
        }
        if (jsonPrimitive == null) {
            throw new BridgeException(str.concat(" 必须是字符串"));
        }
        if (!jsonPrimitive.isString()) {
            throw new BridgeException(str.concat(" 必须是字符串"));
        }
        String obj = StringsKt.trim(jsonPrimitive.getContent()).toString();
        // The limit applies after trimming. With maxLength 3, the content "  abc  " passes as
        // "abc", while "abcd" throws.
        if (obj.length() > maxLength) {
            throw new BridgeException(str.concat(" 过长"));
        }
        return obj;
    }
}
