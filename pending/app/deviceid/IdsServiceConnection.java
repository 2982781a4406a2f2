/*
 * Handles connect and disconnect callbacks for a bound service and publishes the resulting
 * supplier object in static fields of ClickableKt2, together with a flag that says whether one is
 * set.
 */
package app.deviceid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

public final class IdsServiceConnection implements ServiceConnection {
    /**
     * Clears both fields so that readers stop using a binder whose service has gone away.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        ClickableKt2.idsSupplier = null;
        ClickableKt2.isBound = false;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Touches the config holder so that it is initialized before binding.
        int unused = IdsSupplierConfig.value;
        AnnouncementObserver supplier;
        // A null binder leaves the supplier null, so isBound ends up false.
        if (binder == null) {
            supplier = null;
        } else {
            IInterface localInterface = binder.queryLocalInterface("com.android.creator.IdsSupplier");
            // queryLocalInterface returns the service object itself when it runs in this process;
            // the instanceof test also rejects a null result.
            if (localInterface != null && localInterface instanceof AnnouncementObserver) {
                supplier = (AnnouncementObserver) localInterface;
            } else {
                // Remote binder: wrap it in a proxy that talks to it over transactions.
                IdsProxy proxy = new IdsProxy();
                supplier = proxy;
                proxy.binder = binder;
            }
        }
        ClickableKt2.idsSupplier = supplier;
        ClickableKt2.isBound = ClickableKt2.idsSupplier != null;
    }
}
