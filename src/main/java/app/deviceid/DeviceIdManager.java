/*
 * Binder interface for the remote device-id manager. It adds no methods to IInterface.
 */
package app.deviceid;

import android.os.IInterface;

public interface DeviceIdManager extends IInterface {

}
