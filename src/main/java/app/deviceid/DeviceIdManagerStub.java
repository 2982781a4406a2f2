/*
 * Converts an IBinder to a DeviceIdManager. It returns the local object when the binder is in this
 * process, and a new DeviceIdManagerProxy otherwise.
 */
package app.deviceid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class DeviceIdManagerStub extends Binder implements DeviceIdManager {

    /**
     * Offset added to transaction numbers, so queryDeviceId sends code 2.
     */
    public static final int defaultCode = 0;

    public static DeviceIdManager asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface iInterface = binder.queryLocalInterface("com.coolpad.deviceidsupport.IDeviceIdManager");
        if (iInterface == null || !(iInterface instanceof DeviceIdManager)) {
            DeviceIdManagerProxy proxy = new DeviceIdManagerProxy();
            proxy.binder = binder;
            return proxy;
        } else {
            return (DeviceIdManager) iInterface;
        }
    }

}
