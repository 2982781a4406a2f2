/*
 * Sends a package name to a remote device-id manager through a raw IBinder and returns the string
 * from its reply.
 */
package app.deviceid;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class DeviceIdManagerProxy implements DeviceIdManager {
    public IBinder binder;
    @Override
    public final IBinder asBinder() {
        return binder;
    }

    public final java.lang.String queryDeviceId(java.lang.String packageName) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        java.lang.String _result;
        try {
            _data.writeInterfaceToken("com.coolpad.deviceidsupport.IDeviceIdManager");
            _data.writeString(packageName);
            // Uses code defaultCode + 2, which is 2. The token and the package name must be
            // written in this order so the service can read them back.
            boolean _status = this.binder.transact(DeviceIdManagerStub.defaultCode + 2, _data, _reply, 0);
            if (!_status && DeviceIdManagerStub.defaultCode != 0) {
            }
            _reply.readException();
            _result = _reply.readString();
        } finally {
            // Recycled in finally, even when transact or readException throws.
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }
}
