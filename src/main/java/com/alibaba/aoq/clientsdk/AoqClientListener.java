/*
 * Defines the events an engine client can receive: device state, audio file, connection, data
 * message, warning, error, statistics and audio route, focus and interruption changes. Every
 * method has an empty body, so a listener subclass overrides only what it needs. Two nested
 * interfaces carry per-frame hooks for audio and video. All their methods are defaults: the audio
 * ones do nothing and the video ones return false, so implementers can also pick just the hooks
 * they use.
 */
package com.alibaba.aoq.clientsdk;

import androidx.annotation.NonNull;

public abstract class AoqClientListener {

    /**
     * Each audio hook takes frame data and returns nothing; the publish hook also receives the
     * AoqTrackType the frame belongs to.
     */
    public interface AoqAudioFrameListener {

        /**
         * 回调本地音频配置（暂不支持）
         */
        default void onCapturedAudioFrame(@NonNull AoqClientEngine.AoqAudioFrameData aoqAudioFrameData) {

        }

        /**
         * 混音以后，单路推流（暂不支持）
         */
        default void onPublishAudioFrame(@NonNull AoqClientEngine.AoqTrackType type, @NonNull AoqClientEngine.AoqAudioFrameData aoqAudioFrameData) {

        }

        /**
         * 回调原始音频数据/扬声器播放音频 (暂不支持)
         */
        default void onPlaybackAudioFrame(@NonNull AoqClientEngine.AoqAudioFrameData aoqAudioFrameData) {

        }

        /**
         * 本地音频预处理开关
         */
        default void onProcessCapturedAudioFrame(@NonNull AoqClientEngine.AoqAudioFrameData aoqAudioFrameData) {

        }
    }

    /**
     * Unlike the audio hooks, video hooks return a boolean; the pre-encode and remote hooks also
     * receive the frame's AoqTrackType.
     */
    public interface AoqVideoFrameListener {

        /**
         * 回调本地视频配置参数
         */
        default boolean onCapturedVideoFrame(@NonNull AoqClientEngine.AoqVideoFrameData aoqVideoFrameData) {
            return false;
        }

        /**
         * 回调本地视频数据，可对视频进行自定义处理 (暂不支持）
         */
        default boolean onPreEncodeVideoFrame(@NonNull AoqClientEngine.AoqTrackType type, @NonNull AoqClientEngine.AoqVideoFrameData aoqVideoFrameData) {
            return false;
        }

        /**
         *用于改变回调的视频帧是否需要渲染
         */
        default boolean onRemoteVideoFrame(@NonNull AoqClientEngine.AoqTrackType type, @NonNull AoqClientEngine.AoqVideoFrameData aoqVideoFrameData) {
            // An implementer that does not override this hook returns false for every remote
            // frame.
            return false;
        }
    }

    /**
     * 音频 Device 值改变回调
     * @param deviceState
     */
    public void onAudioDeviceStateChanged(@NonNull AoqClientEngine.AoqAudioDeviceState deviceState) {
    }

    /**
     * 视频 Device 值改变回调
     * @param deviceState
     */
    public void onVideoDeviceStateChanged(@NonNull AoqClientEngine.AoqVideoDeviceState deviceState) {
    }

    /**
     * 文件音频播放状态回调
     * @param audioMixingState
     */
    public void onAudioFileState(@NonNull AoqClientEngine.AoqAudioFileState audioMixingState) {
    }

    /**
     * 连接状态回调
     * @param connectionStatus
     */
    public void onConnectionStatusChange(@NonNull AoqClientEngine.AoqConnectionStatus connectionStatus) {
    }

    /**
     * 数据通道消息回调
     * @param msgInfo
     */
    public void onDataMsg(@NonNull AoqClientEngine.AoqDataMsg msgInfo) {
    }

    /**
     * 警告回调
     * @param warn
     * @param msg
     */
    public void onWarning(int warn, String msg) {
    }

    /**
     * 错误回调
     * @param err
     * @param msg
     */
    public void onError(int err, String msg) {
    }

    /**
     * 统计回调
     * @param currentStats
     */
    public void onStats(@NonNull AoqClientEngine.AoqStats currentStats) {
    }

    /**
     * 设备改变
     * @param route
     */
    public void onAudioDeviceRouteChanged(@AoqClientEngine.AoqRtcAudioRouteType int route) {
    }

    /**
     * The annotation marks which int constants focusChanged is drawn from. The body is empty, like
     * the other handlers here.
     */
    public void onAudioDeviceFocusChanged(@AoqClientEngine.AoqRtcAudioFocusChanged int focusChanged) {
    }

    /**
     * Receives a single boolean flag and does nothing unless overridden.
     */
    public void onAudioDeviceInterrupted(boolean enable) {
    }
}
