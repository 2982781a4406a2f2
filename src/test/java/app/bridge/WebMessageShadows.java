/*
 * Robolectric shadows for androidx.webkit's message-listener API. Adding a listener keeps it, with
 * its origin rules, in static maps keyed by listener name; a later add under the same name
 * replaces both. Removing drops only the listener, so the origin rules stay readable. Only
 * WEB_MESSAGE_LISTENER is reported as supported. The maps are static, so they outlive a single
 * test.
 */
package app.bridge;

import android.webkit.WebView;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Robolectric's WebView has no JS engine: these shadows stand for the WebView's message listeners, keeping what a page registers. */
public final class WebMessageShadows {
    public static final Map<String, WebViewCompat.WebMessageListener> listeners = new HashMap<>();
    public static final Map<String, Set<String>> originRules = new HashMap<>();

    @Implements(WebViewCompat.class)
    public static final class ShadowWebViewCompat {
        @Implementation
        public static void addWebMessageListener(WebView webView, String name, Set<String> rules, WebViewCompat.WebMessageListener listener) {
            listeners.put(name, listener);
            originRules.put(name, rules);
        }

        @Implementation
        public static void removeWebMessageListener(WebView webView, String name) {
            listeners.remove(name);
        }
    }

    @Implements(WebViewFeature.class)
    public static final class ShadowWebViewFeature {
        @Implementation
        public static boolean isFeatureSupported(String feature) {
            // Every other feature is reported unsupported.
            return WebViewFeature.WEB_MESSAGE_LISTENER.equals(feature);
        }
    }
}
