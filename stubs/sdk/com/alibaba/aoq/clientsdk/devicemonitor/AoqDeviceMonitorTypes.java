// Stand-in for the AOQ real-time SDK's device-monitor types (vendor AAR, can't be had): the app
// state and network state the monitor reports, each with the value the engine takes.
package com.alibaba.aoq.clientsdk.devicemonitor;

public final class AoqDeviceMonitorTypes {
    private AoqDeviceMonitorTypes() {
    }

    public enum RunState {
        FOREGROUND(0), BACKGROUND(1);

        private final int value;

        RunState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum Reachability {
        NOT_REACHABLE(0), REACHABLE(1);

        private final int value;

        Reachability(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum NetType {
        NONE(0), WIFI(1), CELLULAR(2), OTHER(3);

        private final int value;

        NetType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static final class AppStateInfo {
        public final RunState runState;

        public AppStateInfo(RunState runState) {
            this.runState = runState;
        }
    }

    public static final class NetStatusInfo {
        public final Reachability reachability;
        public final NetType netType;

        public NetStatusInfo(Reachability reachability, NetType netType) {
            this.reachability = reachability;
            this.netType = netType;
        }
    }
}
