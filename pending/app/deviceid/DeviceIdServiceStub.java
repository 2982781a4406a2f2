/*
 * Resolves an IBinder to a ClickAction. A null binder gives null, an in-process implementation is
 * returned as it is, and any other binder is wrapped in a new DeviceIdServiceProxy.
 */
package app.deviceid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class DeviceIdServiceStub extends Binder implements ClickAction {

    /**
     * Base for transaction codes, so the proxy's getDeviceId sends code 1.
     */
    public static final int defaultCode = 0;

    public static ClickAction asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface iInterface = binder.queryLocalInterface("com.samsung.android.deviceidservice.IDeviceIdService");
        if (iInterface == null || !(iInterface instanceof ClickAction)) {
            DeviceIdServiceProxy proxy = new DeviceIdServiceProxy();
            proxy.binder = binder;
            return proxy;
        } else {
            return (ClickAction) iInterface;
        }
    }

}
