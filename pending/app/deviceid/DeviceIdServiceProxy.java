/*
 * Calls a remote device-id service through a raw IBinder and returns the identifier string from
 * its reply.
 */
package app.deviceid;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class DeviceIdServiceProxy implements ClickAction {

    public IBinder binder;

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    public final String getDeviceId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService");
            // Sends code defaultCode + 1, which is 1, after the interface token that the service
            // compares with its descriptor.
            boolean success = this.binder.transact(DeviceIdServiceStub.defaultCode + 1, data, reply, 0);
            if (!success && DeviceIdServiceStub.defaultCode != 0) {
            }
            reply.readException();
            String deviceId = reply.readString();
            return deviceId;
        } finally {
            // Both parcels are recycled in finally, even when transact or readException throws.
            reply.recycle();
            data.recycle();
        }
    }
}
