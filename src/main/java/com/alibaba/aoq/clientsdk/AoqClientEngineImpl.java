/*
 * Wraps a native real-time audio and video engine as a process-wide singleton. The static
 * createEngineInternal and destroyInternal methods build and tear it down under one lock. Nearly
 * every public method follows the same pattern: check that an engine handle exists, log the call,
 * flatten enums and config objects into primitives and arrays, call one static native function,
 * log and return its result. setupNative creates the native listener, the audio and video observer
 * handles and the engine in that order, and releaseNative frees them in a fixed order. Internal
 * video capture adds an orientation sensor listener and a configuration-change receiver that push
 * the display rotation in degrees to the engine. Render views are wrapped in adapters, and each
 * new adapter replaces and detaches the previous one.
 */
package com.alibaba.aoq.clientsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.aoq.clientsdk.devicemonitor.AoqDeviceMonitor;
import com.alibaba.aoq.clientsdk.devicemonitor.AoqDeviceMonitorTypes;

import java.util.List;

import org.webrtc.aoq.ContextUtils;
import org.webrtc.aoq.utils.AlivcLog;

/**
 * @brief 实时音视频引擎实现，<code>${@link AoqClientEngine}</code> 的具体实现。
 */
public final class AoqClientEngineImpl extends AoqClientEngine {
    /**
     * Guards the creation, reuse and destruction of sInstance. The instance methods don't take
     * this lock, so only the static create and destroy paths are serialized against each other.
     */
    private static final Object sLock = new Object();
    /**
     * Holds the single engine. A later createEngineInternal call reuses it, and destroyInternal
     * sets it back to null, so the next create starts from an object whose native handles are all
     * zero.
     */
    @Nullable
    private static AoqClientEngineImpl sInstance;
    private static final String TAG = "AoqClientEngineImpl";

    static {
        // Runs once, when the class is first initialized, so every static native method below can
        // be resolved. If the library can't be loaded, initialization fails with
        // UnsatisfiedLinkError and no engine can be created.
        System.loadLibrary("aoq_client_sdk");
    }

    /** 上次记录的屏幕旋转值，-1 表示尚未记录 */
    private int mLastDisplayRotation = -1;

    /**
     * Keeps the listener most recently passed to setupNative. The native side receives the same
     * object through nativeCreateListener or nativeUpdateListener.
     */
    @Nullable
    private AoqClientListener listener;
    /**
     * Taken from AoqDeviceMonitor.getInstance() only when the native listener handle is first
     * created. releaseNative stops it and sets it to null, and startDeviceMonitor does nothing
     * while it is null.
     */
    @Nullable
    private AoqDeviceMonitor deviceMonitor;
    /**
     * Non-null while the configuration-change receiver is registered on appContext.
     * registerOrientationListener checks it so that the receiver is never registered twice.
     */
    @Nullable
    private BroadcastReceiver mOrientationBroadcastReceiver;
    /**
     * Non-null only while the sensor listener is enabled. registerOrientationListener treats a
     * non-null value as "already registered" and returns early.
     */
    @Nullable
    private OrientationEventListener mOrientationEventListener;
    // Native:
    private long nativeAudioFrameObserverHandle;
    /**
     * Zero means there is no engine. Each public method tests it first and returns an error value
     * without touching native code, and releaseNative sets it back to 0 after destroying the
     * engine.
     */
    private long nativeEngineHandle;
    /**
     * Created before the engine and passed into nativeCreateEngine. A nonzero value makes the next
     * setupNative rebind the listener instead of creating a new handle.
     */
    private long nativeListenerHandle;
    /**
     * Created once in setupNative and bound to a Java listener by setVideoFrameObserver.
     * releaseNative frees it last.
     */
    private long nativeVideoFrameObserverHandle;
    /**
     * Holds the application context, or the raw context when getApplicationContext returned null.
     * The orientation listener, the broadcast receiver and the WindowManager lookup all use it, so
     * the receiver is unregistered from the same context it was registered on.
     */
    @Nullable
    private Context appContext;
    /**
     * Holds the adapter most recently handed to nativeSetLocalView. It is kept here so that it can
     * be detached when a new view replaces it or when the engine is released.
     */
    @Nullable
    private AoqRenderViewAdapter localRenderViewAdapter;
    /**
     * Plays the same role as the local adapter, for nativeSetRemoteView. It is detached on
     * replacement and on release.
     */
    @Nullable
    private AoqRenderViewAdapter remoteRenderViewAdapter;

    /**
     * Private, so createEngineInternal is the only place instances are made, and the singleton
     * holds.
     */
    private AoqClientEngineImpl() {}

    /**
     * @param context  Android Context。
     * @param aoqCreateConfig  AOQ 创建参数，请参照 AoqCreateConfig 说明。
     * @param aoqClientListener  AOQ 事件回调监听。
     * @return 引擎单例。
     * @brief 创建实时音视频引擎
     */
    @NonNull
    public static AoqClientEngineImpl createEngineInternal(@NonNull Context context,
                                                           @NonNull AoqCreateConfig aoqCreateConfig, @NonNull AoqClientListener aoqClientListener) {
        AlivcLog.i(TAG, "createEngineInternal [API] start");
        // The lock stays held across setupNative, so a concurrent destroyInternal can't free
        // handles while they are being created.
        synchronized (sLock) {
            // A second call returns the same instance. setupNative then rebinds the listener and
            // creates only missing handles, so the workDir, extras and other settings of a later
            // AoqCreateConfig are ignored while the engine handle is nonzero.
            if (sInstance == null) {
                sInstance = new AoqClientEngineImpl();
            }
            // getApplicationContext can return null for some contexts. In that case the caller's
            // context itself is kept as appContext.
            Context appContext = context.getApplicationContext();
            if (appContext == null) {
                appContext = context;
            }
            sInstance.setupNative(appContext, aoqCreateConfig, aoqClientListener);
            AlivcLog.i(TAG, "createEngineInternal [API] end");
            return sInstance;
        }
    }

    @Nullable
    private static AoqRenderViewAdapter createRenderViewAdapter(@Nullable AoqVideoCanvas aoqVideoCanvas) {
        // A null canvas, or a canvas without a view, yields a null adapter. The caller still
        // passes that null to native and detaches the previous adapter, which unbinds the view.
        if (aoqVideoCanvas == null || aoqVideoCanvas.view == null) {
            return null;
        }
        final View renderView = aoqVideoCanvas.view;
        // 根据 renderView 构造合适的 Adapter。
        if (renderView instanceof SurfaceView || renderView instanceof TextureView) {
            return AoqRenderViewAdapter.attach(renderView);
        }

        throw new IllegalArgumentException("AoqVideoCanvas.view must be SurfaceView or TextureView");
    }

    /**
     * @return 0
     * @brief 销毁实时音视频引擎
     */
    public static int destroyInternal() {
        // Always returns 0, whether or not an engine existed, so calling it twice is harmless.
        AlivcLog.i(TAG, "destroyInternal [API] start");
        synchronized (sLock) {
            if (sInstance != null) {
                sInstance.releaseNative();
                // Cleared after release, so a caller that still holds the old instance sees
                // nativeEngineHandle 0 and gets error returns from every method.
                sInstance = null;
            }
            AlivcLog.i(TAG, "destroyInternal [API] end, 0");
            return 0;
        }
    }

    /**
     * @return AoqEngine 的版本号，获取失败时返回空字符串。
     * @brief 获取AOQ 版本号
     */
    @NonNull
    public static String getVersionInternal() {
        // Needs no engine instance; the static initializer has already loaded the library. A null
        // from native is mapped to an empty string, so callers never get null.
        String version = nativeGetVersion();
        if (version == null) {
            return "";
        }
        return version;
    }

    /**
     * @param streamId  流 ID。
     * @param config  外部音流配置，请参见 <code>${@link AoqAudioExternalStreamConfig}</code> 说明。
     * @return
     * - 0，添加成功。
     * - 其他，添加失败，请参见 <code>${@link AoqErrorCode}</code> 说明。
     * @brief 添加外部音流。
     */
    @Override
    public int addAudioExternalStream(@NonNull String streamId,
                                      @NonNull AoqAudioExternalStreamConfig config) {
        AlivcLog.i(TAG,
                "addAudioExternalStream [API] start, streamId=" + streamId
                        + ",trackType=" + config.trackType.getValue() + ",channels=" + config.channels
                        + ",sampleRate=" + config.sampleRate + ",enable3A=" + config.enable3A);

        // When there is no engine, this method reports AoqECStateInvalid's value instead of the
        // plain -1 used by most other methods. The other external-stream methods follow the same
        // convention.
        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "addAudioExternalStream [API] end, -1");
            return AoqErrorCode.AoqECStateInvalid.getValue();
        }
        // Each enum field is turned into its int value, because the native signature takes only
        // primitives and strings.
        int ret = nativeAddAudioExternalStream(nativeEngineHandle, streamId,
                config.trackType.getValue(),
                config.codecType.getValue(), config.channels,
                config.sampleRate, config.playoutVolume,
                config.publishVolume, config.maxBufferDuration, config.enable3A);
        AlivcLog.i(TAG, "addAudioExternalStream [API] end, " + ret);
        return ret;
    }

    /**
     * @param streamId  流 ID
     * @param fadeoutMs  淡出时间，单位为 ms
     * @brief 清空外部音流缓存。
     */
    @Override
    public void clearAudioExternalStreamBuffer(@NonNull String streamId, int fadeoutMs) {
        AlivcLog.i(TAG, "clearAudioExternalStreamBuffer [API] start, streamId=" + streamId
                + ",fadeoutMs=" + fadeoutMs);

        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "clearAudioExternalStreamBuffer [API] end, null");
            return;
        }
        nativeClearAudioExternalStreamBuffer(nativeEngineHandle, streamId, fadeoutMs);
        AlivcLog.i(TAG, "clearAudioExternalStreamBuffer [API] end");
    }

    /**
     * @param aoqConnectConfig  连接配置，请参见 <code>${@link AoqConnectConfig}</code>。
     * @return
     * - 0，连接发起成功
     * - 其他，失败。
     * @brief 连接实时音视频服务。
     */
    @Override
    public int connect(@NonNull AoqConnectConfig aoqConnectConfig) {
        // A null relay list counts as zero relays. Empty arrays are then passed, so native always
        // receives non-null arrays.
        int relayCount =
                aoqConnectConfig.relayEndpoints == null ? 0 : aoqConnectConfig.relayEndpoints.size();
        AlivcLog.i(TAG, "connect [API] start, relayCount=" + relayCount
                + ",pubCount=" + (aoqConnectConfig.publishTracks == null ? 0 : aoqConnectConfig.publishTracks.size())
                + ",subCount=" + (aoqConnectConfig.subscribeTracks == null ? 0 : aoqConnectConfig.subscribeTracks.size()));
        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "connect [API] end, -1");
            return -1;
        }

        // The three arrays are parallel. Position i in each describes the same relay, in the same
        // order as the config list.
        String[] relayEndpoints = new String[relayCount];
        int[] relayPorts = new int[relayCount];
        int[] relayRouteIndexes = new int[relayCount];
        // Example: for the relays [A with routeIndex -1, B with routeIndex 5, null], the loop
        // gives route indexes [0, 5, 2]. The null entry still takes a slot, with endpoint "" and
        // port 0, so the arrays stay aligned.
        for (int i = 0; i < relayCount; i++) {
            AoqRelayEndpoint relay = aoqConnectConfig.relayEndpoints.get(i);
            relayEndpoints[i] = (relay == null || relay.endpoint == null) ? "" : relay.endpoint;
            relayPorts[i] = relay == null ? 0 : relay.port;
            // 未指定路由下标时使用列表位置
            relayRouteIndexes[i] = (relay == null || relay.routeIndex < 0) ? i : relay.routeIndex;
        }

        // Null strings are replaced by "" before crossing into native. The publish and subscribe
        // track lists each become a types array and a modes array, and tracksToTypes and
        // tracksToTrackModes keep the same length and order for the same list.
        int ret = nativeConnect(nativeEngineHandle, aoqConnectConfig.token == null ? "" : aoqConnectConfig.token,
                aoqConnectConfig.sid == null ? "" : aoqConnectConfig.sid,
                aoqConnectConfig.certFingerprint == null ? "" : aoqConnectConfig.certFingerprint,
                relayEndpoints, relayPorts, relayRouteIndexes,
                aoqConnectConfig.workspaceIdHash == null ? "" : aoqConnectConfig.workspaceIdHash,
                tracksToTypes(aoqConnectConfig.publishTracks),
                tracksToTypes(aoqConnectConfig.subscribeTracks),
                tracksToTrackModes(aoqConnectConfig.publishTracks),
                tracksToTrackModes(aoqConnectConfig.subscribeTracks));
        AlivcLog.i(TAG, "connect [API] end, " + ret);
        return ret;
    }

    /**
     * @return
     * - 0，断开连接发起成功
     * - 其他，失败
     * @brief 与服务端断开连接
     */
    @Override
    public int disconnect() {
        AlivcLog.i(TAG, "disconnect [API] start");
        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "disconnect [API] end, -1");
            return -1;
        }
        // Only forwards the call. The result from native is the value returned to the caller.
        int ret = nativeDisconnect(nativeEngineHandle);
        AlivcLog.i(TAG, "disconnect [API] end, " + ret);
        return ret;
    }

    /**
     * @param enabled  启用或停用，true：启用，false：停用。
     * @param source  音频源，请参见 <code>${@link AoqAudioSource}</code> 说明。
     * @param obCfg  回调参数，请参见 <code>${@link AoqAudioObserverConfig}</code> 说明。
     * @return
     * - 0，启用或停用成功。
     * - 其他，失败。
     * @brief 启用或停用音频数据回调。
     */
    @Override
    public int enableAudioFrameObserver(boolean enabled, @NonNull AoqAudioSource source,
                                        @NonNull AoqAudioObserverConfig obCfg) {
        AlivcLog.i(TAG, "enableAudioFrameObserver [API] start, enabled=" + enabled
                + ",audioSource=" + source.getValue()
                + ",sampleRate=" + obCfg.sampleRate + ",channels=" + obCfg.channels);

        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "enableAudioFrameObserver [API] end, -1");
            return -1;
        }
        // Passes the audio observer handle created in setupNative. setAudioFrameObserver binds a
        // Java listener to that same handle, so enabling here and registering there act on one
        // native observer.
        int ret = nativeEnableAudioFrameObserver(nativeEngineHandle, nativeAudioFrameObserverHandle,
                enabled, source.getValue(), obCfg.sampleRate, obCfg.channels, obCfg.mode.getValue());
        AlivcLog.i(TAG, "enableAudioFrameObserver [API] end, " + ret);
        return ret;
    }

    /**
     * @param trackType  轨道类型。
     * @param enabled  开启/关闭，true：开启，false：关闭。
     * @return 0，成功，其他状态，失败。
     * @brief 配置是否发送音视频流
     */
    @Override
    public int enableSendMediaStream(@NonNull AoqTrackType trackType, boolean enabled) {
        AlivcLog.i(TAG, "enableSendMediaStream [API] start, trackType=" + trackType.getValue()
                + ",enable=" + enabled);

        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "enableSendMediaStream [API] end, -1");
            return -1;
        }
        int ret = nativeEnableSendMediaStream(nativeEngineHandle, trackType.getValue(), enabled);
        AlivcLog.i(TAG, "enableSendMediaStream [API] end, " + ret);
        return ret;
    }

    /**
     * @param enabled  启用扬声器，true：启用，false：禁用
     * @return 0，成功，其他状态，失败。
     * @brief 启用扬声器
     */
    @Override
    public int enableSpeakerphone(boolean enabled) {
        AlivcLog.i(TAG, "enableSpeakerphone [API] start, enable=" + enabled);
        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "enableSpeakerphone [API] end, -1");
            return -1;
        }
        int ret = nativeEnableSpeakerphone(nativeEngineHandle, enabled);
        AlivcLog.i(TAG, "enableSpeakerphone [API] end, " + ret);
        return ret;
    }

    /**
     * @param enabled  启用或停用，true：启用，false：停用。
     * @param videoSource  视频源
     * @param videoObserverConfig  回调配置，请参见 <code>${@link AoqVideoObserverConfig}</code> 说明。
     * @return
     * - 0，启用或停用成功。
     * - 其他，失败。
     * @brief 启用或停用视频数据回调。
     */
    @Override
    public int enableVideoFrameObserver(boolean enabled, @NonNull AoqVideoSource videoSource,
                                        @NonNull AoqVideoObserverConfig videoObserverConfig) {
        AlivcLog.i(TAG, "enableVideoFrameObserver [API] start, enabled=" + enabled
                + ",videoSource=" + videoSource.getValue());

        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "enableVideoFrameObserver [API] end, -1");
            return -1;
        }
        // Unlike the audio variant, no observer handle goes to native here. The format, alignment
        // and mode enums are flattened, and mirrorApplied is passed as the native needMirror flag.
        int ret = nativeEnableVideoFrameObserver(nativeEngineHandle, enabled, videoSource.getValue(),
                videoObserverConfig.format.getValue(), videoObserverConfig.alignment.getValue(),
                videoObserverConfig.mode.getValue(), videoObserverConfig.mirrorApplied);
        AlivcLog.i(TAG, "enableVideoFrameObserver [API] end, " + ret);
        return ret;
    }

    /**
     * @param streamId  流 ID。
     * @param aoqAudioStreamDirection  音频流方向
     * @return 外部音流音量值；引擎未创建时返回 <code>AoqECStateInvalid</code>。
     * @brief 查询外部音流音量。
     */
    @Override
    public int getAudioExternalStreamVolume(@NonNull String streamId,
                                            @NonNull AoqAudioStreamDirection aoqAudioStreamDirection) {
        AlivcLog.i(TAG,
                "getAudioExternalStreamVolume [API] start, streamId=" + streamId + ",type="
                        + aoqAudioStreamDirection.getValue());
        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "getAudioExternalStreamVolume [API] end, -1");
            // The return value carries either a volume or an error code in the same int. Without
            // an engine it is AoqECStateInvalid's value.
            return AoqErrorCode.AoqECStateInvalid.getValue();
        }
        int ret = nativeGetAudioExternalStreamVolume(nativeEngineHandle, streamId,
                aoqAudioStreamDirection.getValue());
        AlivcLog.i(TAG, "getAudioExternalStreamVolume [API] end, " + ret);
        return ret;
    }

    /**
     * @param fileId  文件 ID。
     * @return 音频文件当前播放位置，引擎未创建时返回 -1。
     * @brief 查询音频文件当前播放位置。
     */
    @Override
    public long getAudioFileCurrentPosition(@NonNull String fileId) {
        AlivcLog.i(TAG, "getAudioFileCurrentPosition [API] start, fileId=" + fileId);
        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "getAudioFileCurrentPosition [API] end, -1");
            // Without an engine this returns -1. Otherwise it returns the native value unchanged,
            // in the same long type used by setAudioFilePositionMillis.
            return -1;
        }
        long position = nativeGetAudioFileCurrentPosition(nativeEngineHandle, fileId);
        AlivcLog.i(TAG, "getAudioFileCurrentPosition [API] end, " + position);
        return position;
    }

    /**
     * @param fileId  文件 ID。
     * @return 指定音频文件的时长，引擎未创建时返回 -1。
     * @brief 查询指定音频文件的时长。
     */
    @Override
    public long getAudioFileDuration(@NonNull String fileId) {
        AlivcLog.i(TAG, "getAudioFileDuration [API] start, fileId=" + fileId);
        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "getAudioFileDuration [API] end, -1");
            return -1;
        }
        long duration = nativeGetAudioFileDuration(nativeEngineHandle, fileId);
        AlivcLog.i(TAG, "getAudioFileDuration [API] end, " + duration);
        return duration;
    }

    /**
     * @param fileId  文件 ID。
     * @param aoqAudioStreamDirection 音频流方向
     * @return 音频文件的播放音量，引擎未创建时返回 -1。
     * @brief 查询音频文件的播放音量。
     */
    @Override
    public int getAudioFileVolume(@NonNull String fileId,
                                  @NonNull AoqAudioStreamDirection aoqAudioStreamDirection) {
        AlivcLog.i(TAG, "getAudioFileVolume [API] start, fileId=" + fileId + ",type="
                + aoqAudioStreamDirection.getValue());
        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "getAudioFileVolume [API] end, -1");
            return -1;
        }
        int volume = nativeGetAudioFileVolume(nativeEngineHandle, fileId,
                aoqAudioStreamDirection.getValue());
        AlivcLog.i(TAG, "getAudioFileVolume [API] end, " + volume);
        return volume;
    }

    /**
     * @param trackType  音频轨道类型
     * @param fadeoutTime  渐出时长，单位为 ms
     * @return
     * - 0，成功。
     * - 其他，失败。
     * @brief  中断播放，支持渐出。
     */
    @Override
    public int interruptAudioPlayer(@NonNull AoqTrackType trackType, int fadeoutTime) {
        AlivcLog.i(TAG, "interruptAudioPlayer [API] start, trackType=" + trackType.getValue()
                + ",fadeMs=" + fadeoutTime);
        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "interruptAudioPlayer [API] end, -1");
            return -1;
        }
        int ret = nativeInterruptAudioPlayer(nativeEngineHandle, trackType.getValue(),
                fadeoutTime);
        AlivcLog.i(TAG, "interruptAudioPlayer [API] end, " + ret);
        return ret;
    }

    /**
     * 查询当前是否启用了扬声器
     * @return true，启用扬声器，false 为禁用。设备无电话功能时视为启用。
     */
    @Override
    public boolean isSpeakerphoneEnabled() {
        AlivcLog.i(TAG, "isSpeakerphoneEnabled [API] start");
        // Returns false as soon as there is no engine handle, even though the rest of the check
        // reads only system audio state and never calls native.
        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "isSpeakerphoneEnabled [API] end, false");
            return false;
        }

        try {
            // Uses the context that setupNative registered with ContextUtils.initialize. The
            // answer comes from the system AudioManager, not from the engine.
            Context context = ContextUtils.getApplicationContext();
            if (context == null) {
                AlivcLog.i(TAG, "isSpeakerphoneEnabled [API] context is null");
                return false;
            }

            // Only devices that report the telephony feature reach the AudioManager query. Every
            // other device returns true early.
            if (!context.getApplicationContext().getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                AlivcLog.i(TAG, "isSpeakerphoneEnabled [API] no earpiece");
                return true;
            }

            AudioManager audioManager =
                    (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null) {
                AlivcLog.i(TAG, "isSpeakerphoneEnabled [API] audio manager is null");
                return false;
            }

            boolean enabled = audioManager.isSpeakerphoneOn();
            AlivcLog.i(TAG, "isSpeakerphoneEnabled [API] isSpeakerphoneOn=" + enabled);
            return enabled;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * @param mute  true：静音，false：取消静音。
     * @return 0，成功，其他状态，失败。
     * @brief 静音音频采集。
     */
    @Override
    public int muteAudioCapture(boolean mute) {
        AlivcLog.i(TAG, "muteAudioCapture [API] start, mute=" + mute);
        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "muteAudioCapture [API] end, -1");
            return -1;
        }
        int ret = nativeMuteAudioCapture(nativeEngineHandle, mute);
        AlivcLog.i(TAG, "muteAudioCapture [API] end, " + ret);
        return ret;
    }

    /**
     * @param fileId  文件 ID。
     * @return
     * - 0，暂停成功。
     * - 其他，暂停失败。
     * @brief 暂停音频文件混音。
     */
    @Override
    public int pauseAudioFile(@NonNull String fileId) {
        AlivcLog.i(TAG, "pauseAudioFile [API] start, fileId=" + fileId);
        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "pauseAudioFile [API] end, -1");
            return -1;
        }
        int ret = nativePauseAudioFile(nativeEngineHandle, fileId);
        AlivcLog.i(TAG, "pauseAudioFile [API] end, " + ret);
        return ret;
    }

    /**
     * @param fadeoutTime  渐出时长，单位为 ms
     * @return
     * - 0，暂停成功。
     * - 其他，失败。
     * @brief  暂停播放，支持渐出。
     */
    @Override
    public int pauseAudioPlayer(int fadeoutTime) {
        AlivcLog.i(TAG, "pauseAudioPlayer [API] start, fadeMs=" + fadeoutTime);

        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "pauseAudioPlayer [API] end, -1");
            return -1;
        }
        int ret = nativePauseAudioPlayer(nativeEngineHandle, fadeoutTime);
        AlivcLog.i(TAG, "pauseAudioPlayer [API] end, " + ret);
        return ret;
    }

    /**
     * @param streamId  流 ID。
     * @param audioFrameData  音频数据帧，请参见 <code>${@link AoqAudioFrameData}</code>。
     * @return
     * - 0，推送成功。
     * - 其他，失败。
     * @brief 推送外部音流数据。
     */
    @Override
    public int pushAudioExternalStreamData(@NonNull String streamId,
                                           @NonNull AoqAudioFrameData audioFrameData) {
        // Per-frame paths such as this one, the video pushes and sendDataMsg log at debug level
        // rather than info.
        AlivcLog.d(TAG, "pushAudioExternalStreamData [API] start, streamId=" + streamId
                + ",numOfSamples=" + audioFrameData.numOfSamples
                + ",dataSize=" + audioFrameData.dataSize);
        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "pushAudioExternalStreamData [API] end, -1");
            return AoqErrorCode.AoqECStateInvalid.getValue();
        }
        // The byte array, its declared dataSize and the sample layout fields go to native as they
        // are. Nothing on the Java side checks dataSize against the array length.
        int ret = nativePushAudioExternalStreamData(nativeEngineHandle, streamId,
                audioFrameData.dataPtr, audioFrameData.numOfSamples,
                audioFrameData.bytesPerSample, audioFrameData.numOfChannels,
                audioFrameData.samplesPerSec, audioFrameData.pushSequence,
                audioFrameData.timeStamp, audioFrameData.dataSize);
        AlivcLog.d(TAG, "pushAudioExternalStreamData [API] end, " + ret);
        return ret;
    }

    /**
     * @param trackType  视频轨道类型。
     * @param frame  外部视频帧，请参见 <code>${@link AoqVideoFrame}</code>。
     * @return
     * - 0，推送成功。
     * - 其他，失败。
     * @brief 推送外部采集的视频帧。
     */
    @Override
    public int pushExternalVideoCapturedFrame(@NonNull AoqTrackType trackType,
                                              @NonNull AoqVideoFrame frame) {
        AlivcLog.d(TAG, "pushExternalVideoCapturedFrame [API] start, trackType=" + trackType.getValue()
                + ",width=" + frame.width + ",height=" + frame.height);

        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "pushExternalVideoCapturedFrame [API] end, -1");
            return -1;
        }

        // Passes the packed buffer and the three plane buffers, with their strides, whatever the
        // format is. The native signature allows any of these arrays to be null.
        int ret = nativePushExternalVideoFrame(nativeEngineHandle, trackType.getValue(),
                frame.format.getValue(), frame.width, frame.height, frame.data,
                frame.dataY, frame.dataU, frame.dataV,
                frame.strideY, frame.strideU, frame.strideV, frame.timeStamp);
        AlivcLog.d(TAG, "pushExternalVideoCapturedFrame [API] end, " + ret);
        return ret;
    }

    /**
     * @param trackType  视频轨道类型。
     * @param videoEncodedFrame  外部编码视频帧，请参见 <code>${@link AoqVideoEncodedFrame}</code>。
     * @return
     * - 0，推送成功。
     * - 其他，失败。
     * @brief 推送外部编码视频帧。
     */
    @Override
    public int pushExternalVideoEncodedFrame(@NonNull AoqTrackType trackType,
                                             @NonNull AoqVideoEncodedFrame videoEncodedFrame) {
        AlivcLog.d(TAG, "pushExternalVideoEncodedFrame [API] start, trackType=" + trackType.getValue()
                + ",width=" + videoEncodedFrame.width + ",height=" + videoEncodedFrame.height);

        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "pushExternalVideoEncodedFrame [API] end, -1");
            return -1;
        }

        // The codec enum is flattened. The encoded payload and its timestamp go to native along
        // with width and height, and there is no stride or plane data.
        int ret = nativePushExternalVideoEncodedFrame(nativeEngineHandle, trackType.getValue(),
                videoEncodedFrame.codec.getValue(),
                videoEncodedFrame.width, videoEncodedFrame.height, videoEncodedFrame.data, videoEncodedFrame.timeStamp);
        AlivcLog.d(TAG, "pushExternalVideoEncodedFrame [API] end, " + ret);
        return ret;
    }

    /**
     * @param streamId  流 ID。
     * @return
     * - 0，移除成功。
     * - 其他，移除失败。
     * @brief 移除外部音流。
     */
    @Override
    public int removeAudioExternalStream(@NonNull String streamId) {
        AlivcLog.i(TAG, "removeAudioExternalStream [API] start, streamId=" + streamId);
        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "removeAudioExternalStream [API] end, -1");
            return AoqErrorCode.AoqECStateInvalid.getValue();
        }
        int ret = nativeRemoveAudioExternalStream(nativeEngineHandle, streamId);
        AlivcLog.i(TAG, "removeAudioExternalStream [API] end, " + ret);
        return ret;
    }

    /**
     * @param fileId  文件 ID。
     * @param audioFileMixConfig  音频文件混音配置。
     * @return
     * - 0，启动成功。
     * - 其他，启动失败。
     * @brief 启动音频文件混音。
     */
    @Override
    public int startAudioFile(@NonNull String fileId, @NonNull AoqAudioFileMixConfig audioFileMixConfig) {
        AlivcLog.i(TAG, "startAudioFile [API] start, fileId=" + fileId);
        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "startAudioFile [API] end, -1");
            return -1;
        }
        // fileName is passed as the native filePath, cycles as cycleNum and startPosMs as
        // startOffsetMs. Publish volume comes before playout volume, matching the native parameter
        // order.
        int ret = nativeStartAudioFile(nativeEngineHandle, fileId,
                audioFileMixConfig.fileName, audioFileMixConfig.cycles, audioFileMixConfig.startPosMs,
                audioFileMixConfig.publishVolume, audioFileMixConfig.playoutVolume);
        AlivcLog.i(TAG, "startAudioFile [API] end, " + ret);
        return ret;
    }

    /**
     * @param fileId  文件 ID。
     * @return
     * - 0，恢复成功。
     * - 其他，恢复失败。
     * @brief 恢复音频文件混音。
     */
    @Override
    public int resumeAudioFile(@NonNull String fileId) {
        AlivcLog.i(TAG, "resumeAudioFile [API] start, fileId=" + fileId);
        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "resumeAudioFile [API] end, -1");
            return -1;
        }
        int ret = nativeResumeAudioFile(nativeEngineHandle, fileId);
        AlivcLog.i(TAG, "resumeAudioFile [API] end, " + ret);
        return ret;
    }

    /**
     * @param fadeinTime 渐入时长，单位为 ms
     * @return
     * - 0，恢复成功。
     * - 其他，恢复失败。
     * @brief 恢复播放，支持渐入。
     */
    @Override
    public int resumeAudioPlayer(int fadeinTime) {
        AlivcLog.i(TAG, "resumeAudioPlayer [API] start, fadeMs=" + fadeinTime);
        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "resumeAudioPlayer [API] end, -1");
            return -1;
        }
        int ret = nativeResumeAudioPlayer(nativeEngineHandle, fadeinTime);
        AlivcLog.i(TAG, "resumeAudioPlayer [API] end, " + ret);
        return ret;
    }

    /**
     * @param dataMsg  自定义的数据消息，请参见 <code>${@link AoqDataMsg}</code>。
     * @return 发送结果，成功返回 0。
     * @brief 发送自定义数据消息。
     */
    @Override
    public int sendDataMsg(@NonNull AoqDataMsg dataMsg) {
        AlivcLog.d(TAG, "sendDataMsg [API] start, dataSize="
                + (dataMsg.data == null ? 0 : dataMsg.data.length));
        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "sendDataMsg [API] end, -1");
            return -1;
        }
        // A null payload is sent as an empty array, so the native side, whose parameter is
        // annotated NonNull, never receives null.
        int ret = nativeSendDataMsg(nativeEngineHandle, dataMsg.data == null ? new byte[0] : dataMsg.data);
        AlivcLog.d(TAG, "sendDataMsg [API] end, " + ret);
        return ret;
    }

    /**
     * @param audioCodecConfig  音频轨道编解码配置，请参见 <code>${@link AoqAudioCodecConfig}</code>。
     * @return 0，成功，其他状态，失败。
     * @brief 设置音频解码配置
     */
    @Override
    public int setAudioDecoderConfig(@NonNull AoqAudioCodecConfig audioCodecConfig) {
        AlivcLog.i(TAG, "setAudioDecoderConfig [API] start, trackType=" + audioCodecConfig.trackType.getValue()
                + ",codecType=" + audioCodecConfig.codecType.getValue()
                + ",sampleRate=" + audioCodecConfig.sampleRate
                + ",channel=" + audioCodecConfig.channel
                + ",bitrate=" + audioCodecConfig.bitrate);

        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "setAudioDecoderConfig [API] end, -1");
            return -1;
        }

        int ret = nativeSetAudioDecoderConfig(nativeEngineHandle,
                audioCodecConfig.trackType.getValue(),
                audioCodecConfig.codecType.getValue(),
                audioCodecConfig.sampleRate,
                audioCodecConfig.channel,
                audioCodecConfig.bitrate);
        AlivcLog.i(TAG, "setAudioDecoderConfig [API] end, " + ret);
        return ret;
    }

    /**
     * @param audioCodecConfig  音频轨道编解码配置。
     * @return
     * - 0，设置成功。
     * - 其他，设置失败。
     * @brief 设置音频编码配置。
     */
    @Override
    public int setAudioEncoderConfig(@NonNull AoqAudioCodecConfig audioCodecConfig) {
        AlivcLog.i(TAG, "setAudioEncoderConfig [API] start, trackType=" + audioCodecConfig.trackType.getValue()
                + ",codecType=" + audioCodecConfig.codecType.getValue()
                + ",sampleRate=" + audioCodecConfig.sampleRate
                + ",channel=" + audioCodecConfig.channel
                + ",bitrate=" + audioCodecConfig.bitrate);

        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "setAudioEncoderConfig [API] end, -1");
            return -1;
        }

        int ret = nativeSetAudioEncoderConfig(nativeEngineHandle,
                audioCodecConfig.trackType.getValue(),
                audioCodecConfig.codecType.getValue(),
                audioCodecConfig.sampleRate,
                audioCodecConfig.channel,
                audioCodecConfig.bitrate);

        AlivcLog.i(TAG, "setAudioEncoderConfig [API] end, " + ret);
        return ret;
    }

    /**
     * @param streamId  流 ID。
     * @param aoqAudioStreamDirection  音频流方向
     * @param volume  音量
     * @return
     * - 0，设置成功。
     * - 其他，设置失败。
     * @brief 设置外部音流音量。
     */
    @Override
    public int setAudioExternalStreamVolume(@NonNull String streamId,
                                            @NonNull AoqAudioStreamDirection aoqAudioStreamDirection, int volume) {
        AlivcLog.i(TAG,
                "setAudioExternalStreamVolume [API] start, streamId=" + streamId + ",type="
                        + aoqAudioStreamDirection.getValue() + ",volume=" + volume);
        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "setAudioExternalStreamVolume [API] end, -1");
            return AoqErrorCode.AoqECStateInvalid.getValue();
        }
        int ret = nativeSetAudioExternalStreamVolume(nativeEngineHandle, streamId,
                aoqAudioStreamDirection.getValue(), volume);
        AlivcLog.i(TAG, "setAudioExternalStreamVolume [API] end, " + ret);
        return ret;
    }

    /**
     * @param fileId  文件 ID。
     * @param audioStreamDirection  流方向
     * @param playoutVolume  音量
     * @return
     * - 0，设置成功。
     * - 其他，设置失败。
     * @brief 设置音频文件音量。
     */
    @Override
    public int setAudioFileVolume(@NonNull String fileId,
                                  @NonNull AoqAudioStreamDirection audioStreamDirection, int playoutVolume) {
        AlivcLog.i(TAG, "setAudioFileVolume [API] start, fileId=" + fileId + ",type="
                + audioStreamDirection.getValue() + ",volume=" + playoutVolume);
        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "setAudioFileVolume [API] end, -1");
            return -1;
        }
        int ret = nativeSetAudioFileVolume(nativeEngineHandle, fileId, audioStreamDirection.getValue(),
                playoutVolume);
        AlivcLog.i(TAG, "setAudioFileVolume [API] end, " + ret);
        return ret;
    }

    /**
     * @param fileId  文件 ID。
     * @param positionMillis  播放位置，单位为毫秒。
     * @return
     * - 0，设置成功。
     * - 其他，设置失败。
     * @brief 设置音频文件播放位置。
     */
    @Override
    public int setAudioFilePositionMillis(@NonNull String fileId, long positionMillis) {
        AlivcLog.i(TAG, "setAudioFilePositionMillis [API] start, fileId=" + fileId
                + ",positionMillis=" + positionMillis);
        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "setAudioFilePositionMillis [API] end, -1");
            return -1;
        }
        int ret = nativeSetAudioFilePositionMillis(nativeEngineHandle, fileId, positionMillis);
        AlivcLog.i(TAG, "setAudioFilePositionMillis [API] end, " + ret);
        return ret;
    }

    /**
     * @param observer  回调接口，请参见 <code>${@link AoqClientListener.AoqAudioFrameListener}</code>；null 表示清除。
     * @return
     * - 0，设置成功。
     * - 其他，设置失败。
     * @brief 注册或清除音频数据回调。
     */
    @Override
    public int setAudioFrameObserver(@Nullable AoqClientListener.AoqAudioFrameListener observer) {
        AlivcLog.i(TAG, "setAudioFrameObserver [API] start, observer=" + (observer != null));
        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "setAudioFrameObserver [API] end, -1");
            return -1;
        }
        int ret = nativeSetAudioFrameObserver(nativeEngineHandle,
                nativeAudioFrameObserverHandle, observer);
        AlivcLog.i(TAG, "setAudioFrameObserver [API] end, " + ret);
        return ret;
    }

    /**
     * @param trackType  视频轨类型。
     * @param aoqVideoCanvas  视频渲染Canvas，view 须为 SurfaceView 或 TextureView，可为空。
     * @return
     * - 0，设置成功。
     * - 其他，设置失败。
     * @brief 设置本地视频渲染Canvas。
     */
    @Override
    public int setLocalView(@NonNull AoqTrackType trackType, @Nullable AoqVideoCanvas aoqVideoCanvas) {
        AlivcLog.i(TAG, "setLocalView [API] start, trackType=" + trackType.getValue());
        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "setLocalView [API] end, -1");
            return -1;
        }

        // The new adapter goes to native first, and only then is the old one detached. The adapter
        // is replaced whatever result native returns. If the canvas view has an unsupported type,
        // the exception is thrown here, before either step.
        AoqRenderViewAdapter adapter = createRenderViewAdapter(aoqVideoCanvas);
        // Without a canvas, the Auto render mode is sent along with the null adapter.
        int mode = (aoqVideoCanvas == null ? AoqRenderMode.AoqRenderModeAuto : aoqVideoCanvas.renderMode).getValue();
        int result = nativeSetLocalView(nativeEngineHandle, adapter, mode, trackType.getValue());
        replaceLocalRenderViewAdapter(adapter);
        AlivcLog.i(TAG, "setLocalView [API] end, " + result);
        return result;
    }

    /**
     * @param trackType  视频轨类型。
     * @param aoqVideoCanvas  视频渲染Canvas，view 须为 SurfaceView 或 TextureView，可为空。
     * @return
     * - 0，设置成功。
     * - 其他，设置失败。
     * @brief 设置远端视频渲染Canvas。
     */
    @Override
    public int setRemoteView(@NonNull AoqTrackType trackType, @Nullable AoqVideoCanvas aoqVideoCanvas) {
        AlivcLog.i(TAG, "setRemoteView [API] start, trackType=" + trackType.getValue());
        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "setRemoteView [API] end, -1");
            return -1;
        }

        // Follows the same order as setLocalView: build the adapter, hand it to native, then
        // detach and replace the previous remote adapter.
        AoqRenderViewAdapter adapter = createRenderViewAdapter(aoqVideoCanvas);
        int mode = (aoqVideoCanvas == null ? AoqRenderMode.AoqRenderModeAuto : aoqVideoCanvas.renderMode).getValue();
        int result = nativeSetRemoteView(nativeEngineHandle, adapter, mode, trackType.getValue());
        replaceRemoteRenderViewAdapter(adapter);
        AlivcLog.i(TAG, "setRemoteView [API] end, " + result);
        return result;
    }

    /**
     * @param codecConfig  视频编解码配置，请参见 <code>${@link AoqVideoCodecConfig}</code>。
     * @return
     * - 0，设置成功。
     * - 其他，设置失败。
     * @brief 设置视频解码配置。
     */
    @Override
    public int setVideoDecoderConfig(@NonNull AoqVideoCodecConfig codecConfig) {
        AlivcLog.i(TAG, "setVideoDecoderConfig [API] start, trackType=" + codecConfig.trackType.getValue()
                + ",codecType=" + codecConfig.codecType.getValue()
                + ",width=" + codecConfig.width + ",height=" + codecConfig.height
                + ",fps=" + codecConfig.fps);

        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "setVideoDecoderConfig [API] end, -1");
            return -1;
        }
        // The decoder receives only type, codec, size, fps and bitrate. The encoder-only fields
        // such as minBitrate, keyframeInterval and the mirror and orientation modes are not sent.
        int ret = nativeSetVideoDecoderConfig(nativeEngineHandle, codecConfig.trackType.getValue(),
                codecConfig.codecType.getValue(), codecConfig.width, codecConfig.height,
                codecConfig.fps, codecConfig.bitrate);
        AlivcLog.i(TAG, "setVideoDecoderConfig [API] end, " + ret);
        return ret;
    }

    /**
     * @brief 设置本地视频编码
     */
    @Override
    public int setVideoEncoderConfig(@NonNull AoqVideoCodecConfig codecConfig) {
        AlivcLog.i(TAG, "setVideoEncoderConfig [API] start, trackType=" + codecConfig.trackType.getValue()
                + ",width=" + codecConfig.width + ",height=" + codecConfig.height
                + ",fps=" + codecConfig.fps + ",bitrate=" + codecConfig.bitrate);

        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "setVideoEncoderConfig [API] end, -1");
            return -1;
        }
        // keyframeInterval becomes the native videoGop argument. The mirror and orientation enums
        // are flattened, and isExternal is forwarded unchanged.
        int ret = nativeSetVideoEncoderConfig(nativeEngineHandle, codecConfig.trackType.getValue(),
                codecConfig.codecType.getValue(),
                codecConfig.width, codecConfig.height, codecConfig.fps, codecConfig.bitrate,
                codecConfig.minBitrate, codecConfig.keyframeInterval,
                codecConfig.mirrorMode.getValue(), codecConfig.orientationMode.getValue(),
                codecConfig.isExternal);
        AlivcLog.i(TAG, "setVideoEncoderConfig [API] end, " + ret);
        return ret;
    }

    /**
     * @param observer  回调接口；null 表示清除。
     * @return
     * - 0，设置成功。
     * - 其他，设置失败。
     * @brief 注册或清除视频数据回调。
     */
    @Override
    public int setVideoFrameObserver(@Nullable AoqClientListener.AoqVideoFrameListener observer) {
        AlivcLog.i(TAG, "setVideoFrameObserver [API] start, observer=" + (observer != null));
        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "setVideoFrameObserver [API] end, -1");
            return -1;
        }
        // Uses the video observer handle made in setupNative. A null observer is passed through,
        // which the Javadoc above defines as clearing the callback.
        int ret = nativeSetVideoFrameObserver(nativeEngineHandle,
                nativeVideoFrameObserverHandle, observer);
        AlivcLog.i(TAG, "setVideoFrameObserver [API] end, " + ret);
        return ret;
    }

    /**
     * @param audioCaptureConfig  音频采集配置，请参见 <code>${@link AoqAudioCaptureConfig}</code>。
     * @return
     * - 0，启动成功。
     * - 其他，启动失败。
     * @brief 启动音频采集。
     */
    @Override
    public int startAudioCapture(@NonNull AoqAudioCaptureConfig audioCaptureConfig) {
        AlivcLog.i(TAG, "startAudioCapture [API] start, isExternal=" + audioCaptureConfig.isExternal
                + ",channel=" + audioCaptureConfig.channel);
        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "startAudioCapture [API] end, -1");
            return -1;
        }
        // Forwards isExternal, isVoipMode and channel in that order. The log line omits
        // isVoipMode.
        int ret = nativeStartAudioCapture(nativeEngineHandle, audioCaptureConfig.isExternal,
                audioCaptureConfig.isVoipMode, audioCaptureConfig.channel);
        AlivcLog.i(TAG, "startAudioCapture [API] end, " + ret);
        return ret;
    }

    /**
     * @param audioPlaybackConfig  音频播放配置，请参见 <code>${@link AoqAudioPlaybackConfig}</code>。
     * @return
     * - 0，启动播放成功。
     * - 其他，启动播放失败。
     * @brief 启动音频播放。
     */
    @Override
    public int startAudioPlayer(@NonNull AoqAudioPlaybackConfig audioPlaybackConfig) {
        AlivcLog.i(TAG, "startAudioPlayer [API] start, isExternal=" + audioPlaybackConfig.isExternal
                + ",channel=" + audioPlaybackConfig.channel);
        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "startAudioPlayer [API] end, -1");
            return -1;
        }
        // The argument order here (isDefaultSpeaker, isExternal, channel, isVoipMode) differs from
        // startAudioCapture's. It has to match the native signature exactly.
        int ret = nativeStartAudioPlayer(nativeEngineHandle,
                audioPlaybackConfig.isDefaultSpeaker, audioPlaybackConfig.isExternal,
                audioPlaybackConfig.channel, audioPlaybackConfig.isVoipMode);
        AlivcLog.i(TAG, "startAudioPlayer [API] end, " + ret);
        return ret;
    }

    /**
     * @param videoCaptureConfig  视频采集配置，请参见 <code>${@link AoqVideoCaptureConfig}</code>。
     * @return
     * - 0，启动成功。
     * - 其他，启动失败。
     * @brief 启动视频采集。
     * - 内部采集启动成功后会监听设备方向变化。
     */
    @Override
    public int startVideoCapture(@NonNull AoqVideoCaptureConfig videoCaptureConfig) {
        AlivcLog.i(TAG, "startVideoCapture [API] start, width=" + videoCaptureConfig.width
                + ",height=" + videoCaptureConfig.height + ",fps=" + videoCaptureConfig.fps
                + ",isExternal=" + videoCaptureConfig.isExternal);
        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "startVideoCapture [API] end, -1");
            return -1;
        }
        int ret = nativeStartVideoCapture(nativeEngineHandle, videoCaptureConfig.width,
                videoCaptureConfig.height, videoCaptureConfig.fps, videoCaptureConfig.isExternal,
                videoCaptureConfig.cameraDirection.getValue());

        // Orientation tracking starts only after internal capture starts successfully. External
        // capture, or a nonzero result, leaves the listeners untouched. A repeat call while
        // already registered is stopped by the guard in registerOrientationListener.
        if (ret == 0 && !videoCaptureConfig.isExternal) {
            // 内部采集启动成功，开始监听设备方向。
            registerOrientationListener();
        }

        AlivcLog.i(TAG, "startVideoCapture [API] end, " + ret);
        return ret;
    }

    /**
     * @return
     * - 0，停止成功。
     * - 其他，停止失败。
     * @brief 停止音频采集。
     */
    @Override
    public int stopAudioCapture() {
        AlivcLog.i(TAG, "stopAudioCapture [API] start");
        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "stopAudioCapture [API] end, -1");
            return -1;
        }

        int ret = nativeStopAudioCapture(nativeEngineHandle);
        AlivcLog.i(TAG, "stopAudioCapture [API] end, " + ret);
        return ret;
    }

    /**
     * @param fileId  文件 ID。
     * @return
     * - 0，停止成功。
     * - 其他，停止失败。
     * @brief 停止音频文件混音。
     */
    @Override
    public int stopAudioFile(@NonNull String fileId) {
        AlivcLog.i(TAG, "stopAudioFile [API] start, fileId=" + fileId);
        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "stopAudioFile [API] end, -1");
            return -1;
        }
        int ret = nativeStopAudioFile(nativeEngineHandle, fileId);
        AlivcLog.i(TAG, "stopAudioFile [API] end, " + ret);
        return ret;
    }

    /**
     * @return
     * - 0，停止成功。
     * - 其他，停止失败。
     * @brief 停止播放。
     */
    @Override
    public int stopAudioPlayer() {
        AlivcLog.i(TAG, "stopAudioPlayer [API] start");
        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "stopAudioPlayer [API] end, -1");
            return -1;
        }
        int ret = nativeStopAudioPlayer(nativeEngineHandle);
        AlivcLog.i(TAG, "stopAudioPlayer [API] end, " + ret);
        return ret;
    }

    /**
     * @return
     * - 0，停止成功。
     * - 其他，停止失败。
     * @brief 停止视频采集，并取消设备方向监听。
     */
    @Override
    public int stopVideoCapture() {
        AlivcLog.i(TAG, "stopVideoCapture [API] start");
        // Runs before the handle check, so the sensor listener and receiver are removed even when
        // there is no engine. It does nothing when neither is registered.
        unregisterOrientationListener();

        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "stopVideoCapture [API] end, -1");
            return -1;
        }

        int ret = nativeStopVideoCapture(nativeEngineHandle);
        AlivcLog.i(TAG, "stopVideoCapture [API] end, " + ret);
        return ret;
    }

    /**
     * @param direction  前置或后置相机。
     * @return
     * - 0，切换成功。
     * - 其他，切换失败。
     * @brief 切换前置或后置相机。
     */
    @Override
    public int switchCamera(@NonNull AoqCameraDirection direction) {
        AlivcLog.i(TAG, "switchCamera [API] start, direction=" + direction.getValue());
        if (nativeEngineHandle == 0) {
            AlivcLog.e(TAG, "switchCamera [API] end, -1");
            return -1;
        }
        int ret = nativeSwitchCamera(nativeEngineHandle, direction.getValue());
        AlivcLog.i(TAG, "switchCamera [API] end, " + ret);
        return ret;
    }

    /**
     * 注册设备方向监听及配置变化广播
     */
    private void registerOrientationListener() {
        // Returns early when the sensor listener is already enabled or when there is no context.
        // If an earlier attempt found no sensor, the field is null again, so a later call retries.
        if (mOrientationEventListener != null || appContext == null) {
            return;
        }
        // 创建监听
        mOrientationEventListener = new OrientationEventListener(appContext, SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int orientation) {
                // -1 is OrientationEventListener.ORIENTATION_UNKNOWN, reported for example when
                // the device lies flat. Events that arrive after the engine handle was cleared are
                // dropped as well.
                if (orientation == -1 || nativeEngineHandle == 0) {
                    return;
                }

                // 只在接近 0/90/180/270 度时更新方向。
                if (orientation > 340 || orientation < 20
                        || (orientation > 70 && orientation < 110) || (orientation > 160 && orientation < 200)
                        || (orientation > 250 && orientation < 290)) {
                    // The update runs only within 20 degrees of 0, 90, 180 or 270, with the bounds
                    // excluded. For example, 45 and exactly 340 are ignored, while 95 and 341
                    // trigger it. Because force is false, native hears about it only when the
                    // display rotation actually changed.
                    updateDeviceOrientation(false);
                }
            }
        };
        // Without a usable sensor, the field is set back to null and only the configuration-change
        // receiver below is installed.
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
            AlivcLog.i(TAG, "registerOrientationListener: enabled");
        } else {
            AlivcLog.w(TAG, "registerOrientationListener: cannot detect orientation");
            mOrientationEventListener = null;
        }

        if (mOrientationBroadcastReceiver == null) {
            mOrientationBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Configuration changes include display rotation, so this keeps rotation
                    // updates flowing even on devices without an orientation sensor. The
                    // engine-handle check drops broadcasts after release.
                    if (Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction()) && nativeEngineHandle != 0) {
                        AlivcLog.d(TAG, "CONFIGURATION_CHANGED received");
                        updateDeviceOrientation(false);
                    }
                }
            };

            IntentFilter filter = new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED);
            // Registered on appContext, the same context unregisterOrientationListener uses. A
            // forced update then runs right away, so native gets the current rotation even if it
            // equals the recorded value.
            appContext.registerReceiver(mOrientationBroadcastReceiver, filter);
        }

        // 立即同步一次当前方向
        updateDeviceOrientation(true);
    }

    /**
     * Tears down in a fixed order: listeners first, so no callback reaches native mid-teardown;
     * then the device monitor and the view adapters; then the engine; then the handles it depended
     * on. Each handle is zeroed after it is freed, so a second call skips it.
     */
    private void releaseNative() {
        // 0、反注册方向监听。
        unregisterOrientationListener();

        // 1、停止设备监控。
        if (deviceMonitor != null) {
            // Pairs with nativeCreateHardWareInfo in setupNative, and is called before the monitor
            // is stopped and dropped.
            deviceMonitor.nativeDestroyHardWareInfo();
            deviceMonitor.stop();
            deviceMonitor = null;
        }

        // 2、解绑视图。
        replaceLocalRenderViewAdapter(null);
        replaceRemoteRenderViewAdapter(null);

        // 3、释放引擎句柄。
        if (nativeEngineHandle != 0) {
            // The engine is destroyed before the listener handle it was created with. Zeroing the
            // field turns every later API call into an error return.
            nativeDestroyEngine(nativeEngineHandle);
            nativeEngineHandle = 0L;
        }
        // 4、释放监听句柄。
        if (nativeListenerHandle != 0) {
            nativeDestroyListener(nativeListenerHandle);
            nativeListenerHandle = 0L;
        }

        // 5、释放音频数据回调句柄。
        if (nativeAudioFrameObserverHandle != 0) {
            // The observer handles outlive the engine in this order and are freed last. Each is
            // zeroed so that setupNative would create it anew.
            nativeDestroyAudioFrameObserver(nativeAudioFrameObserverHandle);
            nativeAudioFrameObserverHandle = 0L;
        }
        // 6、释放视频数据回调句柄。
        if (nativeVideoFrameObserverHandle != 0) {
            nativeDestroyVideoFrameObserver(nativeVideoFrameObserverHandle);
            nativeVideoFrameObserverHandle = 0L;
        }
    }

    /**
     * Passing null only detaches the current adapter. A non-null argument is stored after the old
     * adapter has been detached.
     */
    private void replaceLocalRenderViewAdapter(@Nullable AoqRenderViewAdapter newAdapter) {
        if (localRenderViewAdapter != null) {
            localRenderViewAdapter.detach();
            localRenderViewAdapter = null;
        }
        localRenderViewAdapter = newAdapter;
    }

    /**
     * Applies the same detach-then-store rule to the remote view slot.
     */
    private void replaceRemoteRenderViewAdapter(@Nullable AoqRenderViewAdapter newAdapter) {
        if (remoteRenderViewAdapter != null) {
            remoteRenderViewAdapter.detach();
            remoteRenderViewAdapter = null;
        }
        remoteRenderViewAdapter = newAdapter;
    }

    /**
     * Every handle is created only if it is still zero. A repeat call on a live instance therefore
     * keeps the existing engine and observers, rebinds the listener, overwrites appContext and
     * starts the device monitor again.
     */
    private void setupNative(@NonNull Context context,
                             @NonNull AoqCreateConfig aoqCreateConfig,
                             @NonNull AoqClientListener aoqClientListener) {
        appContext = context;
        listener = aoqClientListener;

        // 0、给 native 提供初始化环境。
        ContextUtils.initialize(context);

        // 1、创建监听句柄（已存在时更新监听）。
        if (nativeListenerHandle == 0L) {
            // ContextUtils has already been initialized, which isSpeakerphoneEnabled later depends
            // on. The device monitor is fetched and its hardware info created only on this
            // first-creation branch.
            this.nativeListenerHandle = nativeCreateListener(aoqClientListener);
            deviceMonitor = AoqDeviceMonitor.getInstance();
            deviceMonitor.nativeCreateHardWareInfo();
        } else{
            // Rebinds the existing native listener to the new Java listener, so the engine, which
            // holds the handle, reports to the new listener without being recreated.
            nativeUpdateListener(this.nativeListenerHandle, aoqClientListener);
        }

        // 2、创建音频回调句柄。
        if (nativeAudioFrameObserverHandle == 0) {
            // Created before the engine and kept across repeat setupNative calls.
            // setAudioFrameObserver and enableAudioFrameObserver both take it.
            nativeAudioFrameObserverHandle = nativeCreateAudioFrameObserver();
        }

        // 3、创建视频回调句柄。
        if (nativeVideoFrameObserverHandle == 0) {
            nativeVideoFrameObserverHandle = nativeCreateVideoFrameObserver();
        }

        // 4、创建引擎。
        if (nativeEngineHandle == 0L) {
            // Null workDir and extras become "". The listener handle created above must already
            // exist, because it is passed into the engine here.
            this.nativeEngineHandle = nativeCreateEngine(context,
                    aoqCreateConfig.workDir == null ? "" : aoqCreateConfig.workDir,
                    aoqCreateConfig.enableDumpAudio, aoqCreateConfig.isBTScoMode,
                    aoqCreateConfig.extras == null ? "" : aoqCreateConfig.extras,
                    this.nativeListenerHandle);
        }


        // 5、监听应用状态、网络状态并同步给引擎。
        startDeviceMonitor(context);
    }

    private void startDeviceMonitor(@NonNull Context context) {
        // Does nothing when no monitor was obtained. Otherwise the delegate forwards app-state and
        // network changes to native.
        if (deviceMonitor != null) {
            deviceMonitor.start(context, new AoqDeviceMonitor.Delegate() {
                @Override
                public void onAppStateChanged(@NonNull final AoqDeviceMonitorTypes.AppStateInfo appState) {
                    // Each delegate callback checks the handle, so events that arrive after
                    // release don't reach native with a zero handle.
                    if (nativeEngineHandle != 0L) {
                        nativeSetAppState(nativeEngineHandle, appState.runState.getValue());
                    }
                }

                @Override
                public void onNetStatusChanged(@NonNull AoqDeviceMonitorTypes.NetStatusInfo netStatus) {
                    if (nativeEngineHandle != 0L) {
                        // A network change pushes both the reachability status and the network
                        // type, as two separate native calls.
                        nativeSetNetworkStatus(nativeEngineHandle, netStatus.reachability.getValue());
                        nativeSetNetworkType(nativeEngineHandle, netStatus.netType.getValue());
                    }
                }
            });
        }
    }

    /**
     * The result has the same length and order as tracksToTypes for the same list. A null
     * trackMode becomes AoqTrackModeSegment, and an empty list gives an empty array. A null
     * list is treated as empty.
     */
    private int[] tracksToTrackModes(@Nullable List<AoqTrackParam> trackParams) {
        final int count = trackParams == null ? 0 : trackParams.size();
        final int[] trackModes = new int[count];
        for (int i = 0; i < count; ++i) {
            // A null element in the list throws NullPointerException here, because the element is
            // dereferenced before its trackMode is checked.
            final AoqTrackMode trackMode = trackParams.get(i).trackMode;
            trackModes[i] = (trackMode == null ? AoqTrackMode.AoqTrackModeSegment : trackMode).getValue();
        }
        return trackModes;
    }

    /**
     * Returns one int per list entry, in list order, so that index i pairs with index i from
     * tracksToTrackModes. A null list gives an empty array, while a null element or a null
     * trackType throws NullPointerException.
     */
    private int[] tracksToTypes(@Nullable List<AoqTrackParam> trackParams) {
        final int count = trackParams == null ? 0 : trackParams.size();
        final int[] trackTypes = new int[count];
        for (int i = 0; i < count; ++i) {
            trackTypes[i] = trackParams.get(i).trackType.getValue();
        }
        return trackTypes;
    }

    private void unregisterOrientationListener() {
        // Disabling stops sensor callbacks, and nulling the field lets a later
        // registerOrientationListener create a new listener.
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
            mOrientationEventListener = null;
            AlivcLog.i(TAG, "unregisterOrientationListener: disabled");
        }

        if (mOrientationBroadcastReceiver != null) {
            if (appContext != null) {
                try {
                    // unregisterReceiver throws IllegalArgumentException for a receiver that isn't
                    // registered. Any exception here is logged and ignored so that teardown
                    // continues.
                    appContext.unregisterReceiver(mOrientationBroadcastReceiver);
                } catch (Exception e) {
                    AlivcLog.w(TAG, "unregisterReceiver exception: " + e.getMessage());
                }
                // The field is cleared only when appContext exists. Without a context, the
                // receiver reference is kept.
                mOrientationBroadcastReceiver = null;
            }
        }

        // Reset so that the next non-forced update sends whatever rotation it reads, since -1
        // never equals a real rotation.
        mLastDisplayRotation = -1;
    }

    private void updateDeviceOrientation(boolean force) {
        // Without a context or an engine, there is nothing to update and no handle to send to.
        if (appContext == null || nativeEngineHandle == 0) {
            return;
        }

        try {
            // Looks up the default display through WindowManager. A missing service or display is
            // logged and skipped without throwing.
            WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager != null ? windowManager.getDefaultDisplay() : null;
            if (display == null) {
                AlivcLog.e(TAG, "updateDeviceOrientation: display is null");
                return;
            }

            // getRotation returns one of the Surface.ROTATION_ constants, 0 through 3.
            int rotation = display.getRotation();
            // With force false, a repeated rotation is skipped. For example, a recorded value of 1
            // and a new reading of 1 send nothing. With force true, the value is sent regardless.
            if (force || rotation != mLastDisplayRotation) {
                mLastDisplayRotation = rotation;
                // Converts the rotation index to degrees. For example, rotation 1 becomes 90 and
                // rotation 3 becomes 270, so the possible values are 0, 90, 180 and 270.
                int degree = rotation * 90;
                AlivcLog.i(TAG, "updateDeviceOrientation: rotation=" + rotation + ", degree=" + degree);
                // The same degree value goes to the static monitor state and to the engine, so
                // both see one orientation.
                AoqDeviceMonitor.setOrientation(degree);
                nativeSetDeviceOrientationMode(nativeEngineHandle, degree);
            }
        } catch (Exception e) {
            AlivcLog.e(TAG, "updateDeviceOrientation exception: " + e.getMessage());
        }
    }

    /**
     * The native entry points are static and receive the engine handle explicitly. A handle of 0
     * is never passed to them from the public methods, because each method returns early first.
     */
    private static native int nativeAddAudioExternalStream(long engineHandle, String streamId, int trackType, int codecType, int channels, int sampleRate, int playoutVolume, int publishVolume, int maxBufferDuration, boolean enable3A);

    private static native void nativeClearAudioExternalStreamBuffer(long engineHandle, String streamId, int fadeoutMs);

    private static native int nativeConnect(long engineHandle, String token, String sid, String certFingerprint, String[] relayEndpoints, int[] relayPorts, int[] relayRouteIndexes, String workspaceIdHash, int[] pubTrackTypes, int[] subTrackTypes, int[] pubTrackModes, int[] subTrackModes);

    /**
     * The native create functions return opaque long handles. This class stores them in fields and
     * later passes each one to its matching destroy call in releaseNative.
     */
    private static native long nativeCreateAudioFrameObserver();

    /**
     * Receives the context, the empty-string defaults for workDir and extras, and the listener
     * handle that must outlive the engine.
     */
    private static native long nativeCreateEngine(@NonNull Context nativeContext, @NonNull String nativeWorkDir, boolean nativeDumpAudio, boolean nativeIsBTScoMode, @NonNull String nativeExtras, long listenerHandle);

    private static native long nativeCreateListener(@NonNull AoqClientListener aoqClientListener);

    private static native long nativeCreateVideoFrameObserver();

    private static native void nativeDestroyAudioFrameObserver(long audioFrameObserverHandle);

    private static native void nativeDestroyEngine(long engineHandle);

    private static native void nativeDestroyListener(long listenerHandle);

    private static native void nativeDestroyVideoFrameObserver(long videoFrameObserverHandle);

    private static native int nativeDisconnect(long engineHandle);

    private static native int nativeEnableAudioFrameObserver(long engineHandle, long audioFrameObserverHandle, boolean enabled, int audioSource, int sampleRate, int channels, int callbackMode);

    private static native int nativeEnableSendMediaStream(long engineHandle, int trackType, boolean enable);

    private static native int nativeEnableSpeakerphone(long engineHandle, boolean enable);

    private static native int nativeEnableVideoFrameObserver(long engineHandle, boolean enabled, int videoSource, int format, int memoryAlignment, int callbackMode, boolean needMirror);

    private static native int nativeGetAudioExternalStreamVolume(long engineHandle, String streamId, int type);

    private static native long nativeGetAudioFileCurrentPosition(long engineHandle, String fileId);

    private static native long nativeGetAudioFileDuration(long engineHandle, String fileId);

    private static native int nativeGetAudioFileVolume(long engineHandle, String fileId, int type);

    private static native String nativeGetVersion();

    private static native int nativeInterruptAudioPlayer(long engineHandle, int trackType, int fadeoutMs);

    private static native int nativeMuteAudioCapture(long engineHandle, boolean mute);

    private static native int nativePauseAudioFile(long engineHandle, String fileId);

    private static native int nativePauseAudioPlayer(long engineHandle, int fadeoutMs);

    private static native int nativePushAudioExternalStreamData(long engineHandle, String streamId, @Nullable byte[] dataPtr, int numOfSamples, int bytesPerSample, int numOfChannels, int samplesPerSec, int pushSequence, long timeStamp, int dataSize);

    private static native int nativePushExternalVideoEncodedFrame(long engineHandle, int trackType, int codec, int width, int height, @Nullable byte[] data, long timeStamp);

    private static native int nativePushExternalVideoFrame(long engineHandle, int trackType, int format, int width, int height, @Nullable byte[] data, @Nullable byte[] dataY, @Nullable byte[] dataU, @Nullable byte[] dataV, int strideY, int strideU, int strideV, long timeStamp);

    private static native int nativeRemoveAudioExternalStream(long engineHandle, String streamId);

    private static native int nativeResumeAudioFile(long engineHandle, String fileId);

    private static native int nativeResumeAudioPlayer(long engineHandle, int fadeinMs);

    private static native int nativeSendDataMsg(long engineHandle, @NonNull byte[] dataMsg);

    private static native int nativeSetAppState(long engineHandle, int state);

    private static native int nativeSetAudioDecoderConfig(long engineHandle, int trackType, int codecType, int sampleRate, int channel, int bitrate);

    private static native int nativeSetAudioEncoderConfig(long engineHandle, int trackType, int codecType, int sampleRate, int channel, int bitrate);

    private static native int nativeSetAudioExternalStreamVolume(long engineHandle, String streamId, int type, int volume);

    private static native int nativeSetAudioFilePositionMillis(long engineHandle, String fileId, long positionMillis);

    private static native int nativeSetAudioFileVolume(long engineHandle, String fileId, int type, int volume);

    /**
     * The observer is typed as Object. A null value comes from setAudioFrameObserver when the
     * caller clears the callback.
     */
    private static native int nativeSetAudioFrameObserver(long engineHandle, long audioFrameObserverHandle, Object observer);

    /**
     * Receives degrees, 0 through 270 in steps of 90, as computed in updateDeviceOrientation.
     */
    private static native int nativeSetDeviceOrientationMode(long engineHandle, int orientationMode);

    /**
     * The adapter may be null when the canvas or its view was null. That is how the view is
     * unbound.
     */
    private static native int nativeSetLocalView(long engineHandle, @Nullable AoqRenderViewAdapter view, int renderMode, int trackType);

    private static native int nativeSetNetworkStatus(long engineHandle, int status);

    private static native int nativeSetNetworkType(long engineHandle, int netType);

    private static native int nativeSetRemoteView(long engineHandle, @Nullable AoqRenderViewAdapter view, int renderMode, int trackType);

    private static native int nativeSetVideoDecoderConfig(long engineHandle, int trackType, int codecType, int width, int height, int fps, int bitrate);

    private static native int nativeSetVideoEncoderConfig(long engineHandle, int trackType, int codecType, int width, int height, int fps, int bitrate, int minBitrate, int videoGop, int videoMirrorMode, int videoOrientationMode, boolean isExternal);

    private static native int nativeSetVideoFrameObserver(long engineHandle, long videoFrameObserverHandle, Object observer);

    private static native int nativeStartAudioCapture(long engineHandle, boolean isExternal, boolean isVoipMode, int channel);

    private static native int nativeStartAudioFile(long engineHandle, String fileId, String filePath, int cycleNum, long startOffsetMs, int publishVolume, int playoutVolume);

    private static native int nativeStartAudioPlayer(long engineHandle, boolean isDefaultSpeaker, boolean isExternal, int channel, boolean isVoipMode);

    private static native int nativeStartVideoCapture(long engineHandle, int width, int height, int fps, boolean isExternal, int cameraDirection);

    private static native int nativeStopAudioCapture(long engineHandle);

    private static native int nativeStopAudioFile(long engineHandle, String fileId);

    private static native int nativeStopAudioPlayer(long engineHandle);

    private static native int nativeStopVideoCapture(long engineHandle);

    private static native int nativeSwitchCamera(long engineHandle, int cameraDirection);

    /**
     * Called only when a listener handle already exists. It binds the new Java listener to that
     * handle in place.
     */
    private static native void nativeUpdateListener(long listenerHandle, @NonNull AoqClientListener aoqClientListener);
} /* endof class */
