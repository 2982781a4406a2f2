/*
 * Maps Proxy.Type ordinals to case numbers: 1 for DIRECT, 2 for HTTP, and 0 for any other type.
 * Each assignment tolerates NoSuchFieldError and leaves that slot at 0.
 */
package app.net.call;

import java.net.Proxy;

public abstract class ProxyTypeMap {
    public static final int[] $SwitchMap$java$net$Proxy$Type;

    static {
        int[] iArr = new int[Proxy.Type.values().length];
        try {
            iArr[Proxy.Type.DIRECT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[Proxy.Type.HTTP.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        $SwitchMap$java$net$Proxy$Type = iArr;
    }
}
