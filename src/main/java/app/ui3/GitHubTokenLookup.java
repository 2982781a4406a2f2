/*
 * Holds a token pattern and a lookup that returns the first value among the given keys that is
 * present and not blank in the map, or null if none is; for example, keys a and b with a mapped to
 * spaces and b to x return x.
 */
package app.ui3;

import java.util.Map;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

public abstract class GitHubTokenLookup {
    public static final Regex tokenPattern = new Regex("gh_[A-Za-z0-9_]+");

    public static final String firstNonBlank(Map map, String... keys) {
        String found = null;
        for (String key : keys) {
            String value = (String) map.get(key);
            if (value != null && !StringsKt.isBlank(value)) {
                found = value;
            }
            if (found != null) {
                return found;
            }
        }
        return found;
    }
}
