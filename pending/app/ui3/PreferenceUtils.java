/*
 * Reads typed values out of the json argument with fallbacks. Each getter looks up the key and
 * uses the element only when it is a V3.D_2 primitive. It then converts the element and returns
 * the given default when the key is missing, the element is not a primitive, the conversion gives
 * null, or the value falls outside its limits. The class also holds a store value and two fixed
 * string sets.
 */
package app.ui3;

import java.util.Set;

public abstract class PreferenceUtils {
    public static final V3.s lazyStore = app.ime.util2.L.a(new NavigationLambdasRest(10));
    public static final Set dialectNames = g3.q.q0(new String[]{"普通话", "四川话", "山东话", "浙江话", "河南话", "广西话", "闽南语"});
    public static final Set skinNames = g3.q.q0(new String[]{"light-default", "skin-clean-morning", "skin-warm-gradient",
            "skin-starry-keys"});

    /**
     * Returns defaultValue when the key is absent, maps to a non-primitive element, or V3.n.e
     * gives null for the primitive.
     */
    public static final boolean getBoolean(V3.z_2 json, String key, boolean defaultValue) {
        Object element = json.get(key);
        V3.D_2 primitive;
        if (element instanceof V3.D_2) {
            primitive = (V3.D_2) element;
        } else {
            primitive = null;
        }
        if (primitive != null) {
            Boolean value = V3.n.e(primitive);
            if (value != null) {
                return value;
            }
        }
        return defaultValue;
    }

    /**
     * range may be null to accept any parsed value. For example, a stored 5 with a null range
     * returns 5; if range.b(5) returns false, defaultValue is returned, as it is when V3.n.h gives
     * null.
     */
    public static final int getInt(V3.z_2 json, String key, int defaultValue, A3.f range) {
        Object element = json.get(key);
        boolean isPrimitive = element instanceof V3.D_2;
        Integer accepted = null;
        V3.D_2 primitive;
        if (isPrimitive) {
            primitive = (V3.D_2) element;
        } else {
            primitive = null;
        }
        if (primitive != null) {
            Integer parsed = V3.n.h(primitive);
            if (parsed != null) {
                int intValue = parsed.intValue();
                if (range == null || range.b(intValue)) {
                    accepted = parsed;
                }
                if (accepted != null) {
                    return accepted;
                }
            }
        }
        return defaultValue;
    }

    /**
     * Falls back to defaultValue for a missing key, a non-primitive element, or a primitive with
     * no string content.
     */
    public static final String getString(V3.z_2 json, String key, String defaultValue) {
        Object element = json.get(key);
        boolean isPrimitive = element instanceof V3.D_2;
        String accepted = null;
        V3.D_2 primitive;
        if (isPrimitive) {
            primitive = (V3.D_2) element;
        } else {
            primitive = null;
        }
        if (primitive != null) {
            String content = V3.n.f(primitive);
            if (content != null) {
                // The length limit applies to the result of D3.s.z0 and its toString, not to the
                // raw content.
                String trimmed = D3.s.z0(content).toString();
                if (trimmed != null) {
                    // Only non-empty values of at most 256 characters are accepted.
                    if (trimmed.length() > 0 && trimmed.length() <= 256) {
                        accepted = trimmed;
                    }
                    // accepted stays null when the length test fails, so a 257-character result
                    // reaches the final return of defaultValue.
                    if (accepted != null) {
                        return accepted;
                    }
                }
            }
        }
        return defaultValue;
    }
}
