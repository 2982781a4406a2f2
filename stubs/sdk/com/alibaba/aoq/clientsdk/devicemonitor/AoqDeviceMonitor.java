// Stand-in for the AOQ real-time SDK's device monitor (vendor AAR, can't be had): reports the
// network state once when started and keeps the screen orientation; the hardware-info calls that
// the vendor does natively do nothing here.
package com.alibaba.aoq.clientsdk.devicemonitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

public final class AoqDeviceMonitor {
    public interface Delegate {
        void onAppStateChanged(AoqDeviceMonitorTypes.AppStateInfo appState);

        void onNetStatusChanged(AoqDeviceMonitorTypes.NetStatusInfo netStatus);
    }

    private static final AoqDeviceMonitor INSTANCE = new AoqDeviceMonitor();
    private static volatile int orientation;
    private Delegate delegate;

    public static AoqDeviceMonitor getInstance() {
        return INSTANCE;
    }

    public static void setOrientation(int degree) {
        orientation = degree;
    }

    public static int getOrientation() {
        return orientation;
    }

    public void nativeCreateHardWareInfo() {
    }

    public void nativeDestroyHardWareInfo() {
    }

    public synchronized void start(Context context, Delegate delegate) {
        this.delegate = delegate;
        delegate.onAppStateChanged(new AoqDeviceMonitorTypes.AppStateInfo(AoqDeviceMonitorTypes.RunState.FOREGROUND));
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = manager == null ? null : manager.getNetworkCapabilities(manager.getActiveNetwork());
        AoqDeviceMonitorTypes.NetType type = caps == null ? AoqDeviceMonitorTypes.NetType.NONE
                : caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ? AoqDeviceMonitorTypes.NetType.WIFI
                : caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? AoqDeviceMonitorTypes.NetType.CELLULAR
                : AoqDeviceMonitorTypes.NetType.OTHER;
        delegate.onNetStatusChanged(new AoqDeviceMonitorTypes.NetStatusInfo(
                caps == null ? AoqDeviceMonitorTypes.Reachability.NOT_REACHABLE : AoqDeviceMonitorTypes.Reachability.REACHABLE, type));
    }

    public synchronized void stop() {
        delegate = null;
    }
}
