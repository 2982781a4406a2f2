// Stand-in for the Sigmob ad SDK's network requester (obfuscated name): with no ad network here,
// every request fails at once through its callback.
package com.sigmob.sdk.base.network;

public class e_2 {
    public interface a_2 { void onFailure(String message); }

    public interface b { void onFailure(String message); }

    public static void h(e_2 requester, String url, String body, a_2 callback) {
        callback.onFailure("ad network not available: " + url);
    }

    public static void e(e_2 requester, String url, String body, b callback) {
        callback.onFailure("ad network not available: " + url);
    }
}
