package com.alibaba.aoq.clientsdk;

import android.content.Context;
import android.opengl.EGLContext;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Public entry point of the SDK. createEngine is the factory, and the static calls forward to
 * AoqClientEngineImpl. Every nested enum stores an explicit int instead of using ordinal(), so
 * constants can be reordered without changing what getValue() returns.
 */
public abstract class AoqClientEngine {
    /**
     * Create Engine
     * @param context Android context
     * @param config Engine configuration
     * @param listener Event listener
     * @return Engine
     */
    @NonNull
    public static AoqClientEngine createEngine(@NonNull Context context, @NonNull AoqCreateConfig config, @NonNull AoqClientListener listener) {
        // All three arguments are marked @NonNull but nothing here checks them, so a null is
        // passed on to AoqClientEngineImpl unchanged.
        return AoqClientEngineImpl.createEngineInternal(context, config, listener);
    }

    /**
     * Destroy Engine
     * @return Error Code
     */
    public static int destroy() {
        // Static and without an engine argument, so this call does not name which engine is
        // released; that is left to AoqClientEngineImpl. The returned int is the only report of
        // success or failure.
        return AoqClientEngineImpl.destroyInternal();
    }

    /**
     * Get AoqClientSDK version information
     * @return Version information string
     */
    @NonNull
    public static String getVersion() {
        // Needs no engine instance.
        return AoqClientEngineImpl.getVersionInternal();
    }

    /**
     * Set local video preview view
     * @param trackType Video track type
     * @param canvas Video canvas
     * @return Error Code
     */
    public abstract int setLocalView(@NonNull AoqTrackType trackType, @Nullable AoqVideoCanvas canvas);

    /**
     * Set remote video view
     * @param trackType Video track type
     * @param canvas Video canvas
     * @return Error Code
     */
    public abstract int setRemoteView(@NonNull AoqTrackType trackType, @Nullable AoqVideoCanvas canvas);

    /**
     * Connect with the given configuration
     * @param config Connect Configuration
     * @return Error Code
     */
    public abstract int connect(@NonNull AoqConnectConfig config);

    /**
     * Disconnect
     * @return Error Code
     */
    public abstract int disconnect();

    /**
     * Set video encoder configuration, setting parameters affects encoding quality
     * @param config Video Codec Configuration
     * @return Error Code
     */
    public abstract int setVideoEncoderConfig(@NonNull AoqVideoCodecConfig config);

    /**
     * Set video decoder configuration
     * @param config Video Codec Configuration
     * @return Error Code
     */
    public abstract int setVideoDecoderConfig(@NonNull AoqVideoCodecConfig config);

    /**
     * Set audio encoder configuration
     * @param config Audio Codec Configuration
     * @return Error Code
     */
    public abstract int setAudioEncoderConfig(@NonNull AoqAudioCodecConfig config);

    /**
     * Set audio decoder configuration
     * @param config Audio Codec Configuration
     * @return Error Code
     */
    public abstract int setAudioDecoderConfig(@NonNull AoqAudioCodecConfig config);

    /**
     * Enable video frame observer callback for the given source
     * @param enable Enable flag
     * @param source Video source
     * @param config Video Observer Configuration
     * @return Error Code
     */
    public abstract int enableVideoFrameObserver(boolean enable, @NonNull AoqVideoSource source, @NonNull AoqVideoObserverConfig config);

    /**
     * Enable audio frame observer callback for the given source
     * @param enable Enable flag
     * @param source Audio source
     * @param config Audio Observer Configuration
     * @return Error Code
     */
    public abstract int enableAudioFrameObserver(boolean enable, @NonNull AoqAudioSource source, @NonNull AoqAudioObserverConfig config);

    /**
     * Send custom data message
     * @param dataMsg Data Message
     * @return Error Code
     */
    public abstract int sendDataMsg(@NonNull AoqDataMsg dataMsg);

    /**
     * Enable publish stream
     * @param trackType Track type
     * @param enable Enable flag
     * @return Error Code
     */
    public abstract int enableSendMediaStream(@NonNull AoqTrackType trackType, boolean enable);

    /**
     * Start audio capture
     * @param config Audio Capture Configuration
     * @return Error Code
     */
    public abstract int startAudioCapture(@NonNull AoqAudioCaptureConfig config);

    /**
     * Stop audio capture
     * @return Error Code
     */
    public abstract int stopAudioCapture();

    /**
     * Mute local microphone audio publishing
     * @param mute Mute flag
     * @return Error Code
     */
    public abstract int muteAudioCapture(boolean mute);

    /**
     * Start audio playback
     * @param config Audio Playback Configuration
     * @return Error Code
     */
    public abstract int startAudioPlayer(@NonNull AoqAudioPlaybackConfig config);

    /**
     * Interrupt audio playback
     * @param trackType Track type
     * @param pid Audio playback ID
     * @return Error Code
     */
    public abstract int interruptAudioPlayer(@NonNull AoqTrackType trackType, int pid);

    /**
     * Pause audio playback
     * @param pid Audio playback ID.
     * @return Error Code
     */
    public abstract int pauseAudioPlayer(int pid);

    /**
     * Resume audio playback
     * @param pid Audio playback ID.
     * @return Error Code
     */
    public abstract int resumeAudioPlayer(int pid);

    /**
     * Stop audio playback
     * @return Error Code
     */
    public abstract int stopAudioPlayer();

    /**
     * Start mixing audio file
     * @param fileId File ID
     * @param mixConfig Audio file mix configuration
     * @return Error Code
     */
    public abstract int startAudioFile(@NonNull String fileId, @NonNull AoqAudioFileMixConfig mixConfig);

    /**
     * Stop mixing audio file
     * @param fileId File ID
     * @return Error Code
     */
    public abstract int stopAudioFile(@NonNull String fileId);

    /**
     * Pause mixing audio file
     * @param fileId File ID
     * @return Error Code
     */
    public abstract int pauseAudioFile(@NonNull String fileId);

    /**
     * Resume mixing audio file
     * @param fileId File ID
     * @return Error Code
     */
    public abstract int resumeAudioFile(@NonNull String fileId);

    /**
     * Get audio file playback current position (milliseconds)
     * @param fileId File ID
     * @return Current position (milliseconds)
     */
    public abstract long getAudioFileCurrentPosition(@NonNull String fileId);

    /**
     * Get audio file duration
     * @param fileId File ID
     * @return Audio file duration (milliseconds)
     */
    public abstract long getAudioFileDuration(@NonNull String fileId);

    /**
     * Set audio file playback position
     * @param fileId Audio file ID
     * @param positionMillis Target playback position (milliseconds)
     * @return Error Code
     */
    public abstract int setAudioFilePositionMillis(@NonNull String fileId, long positionMillis);

    /**
     * Set audio file stream volume
     * @param fileId Audio file ID
     * @param dir Audio direction
     * @param volume Volume
     * @return Error Code
     */
    public abstract int setAudioFileVolume(@NonNull String fileId, @NonNull AoqAudioStreamDirection dir, int volume);

    /**
     * Get audio file stream volume
     * @param fileId Audio file ID
     * @param dir Audio direction
     * @return Volume
     */
    public abstract int getAudioFileVolume(@NonNull String fileId, @NonNull AoqAudioStreamDirection dir);

    /**
     * Add external audio stream to publish
     * @param streamId Stream ID
     * @param config External Audio Stream Configuration
     * @return Error Code
     */
    public abstract int addAudioExternalStream(@NonNull String streamId, @NonNull AoqAudioExternalStreamConfig config);

    /**
     * Push external audio stream data
     * @param streamId Stream ID
     * @param frameData Audio Frame Data
     * @return Error Code
     */
    public abstract int pushAudioExternalStreamData(@NonNull String streamId, @NonNull AoqAudioFrameData frameData);

    /**
     * Clear external audio stream buffer
     * @param streamId Stream ID
     * @param stepIdx Buffer step index
     */
    public abstract void clearAudioExternalStreamBuffer(@NonNull String streamId, int stepIdx);

    /**
     * Set external audio stream volume
     * @param streamId Stream ID
     * @param dir Audio direction
     * @param volume Volume
     * @return Error Code
     */
    public abstract int setAudioExternalStreamVolume(@NonNull String streamId, @NonNull AoqAudioStreamDirection dir, int volume);

    /**
     * Get external audio stream volume
     * @param streamId Stream ID
     * @param dir Audio direction
     * @return Volume
     */
    public abstract int getAudioExternalStreamVolume(@NonNull String streamId, @NonNull AoqAudioStreamDirection dir);

    /**
     * Remove external audio stream
     * @param streamId Stream ID
     * @return Error Code
     */
    public abstract int removeAudioExternalStream(@NonNull String streamId);

    /**
     * Start video capture
     * @param config Video Capture Configuration
     * @return Error Code
     */
    public abstract int startVideoCapture(@NonNull AoqVideoCaptureConfig config);

    /**
     * Stop video capture
     * @return Error Code
     */
    public abstract int stopVideoCapture();

    /**
     * Check if speaker is enabled
     * @return true if speaker is enabled
     */
    public abstract boolean isSpeakerphoneEnabled();

    /**
     * Set whether to use speaker
     * @param enabled Enable flag
     * @return Error Code
     */
    public abstract int enableSpeakerphone(boolean enabled);

    /**
     * Switch local camera
     * @param dir Camera direction
     * @return Error Code
     */
    public abstract int switchCamera(@NonNull AoqCameraDirection dir);

    /**
     * Push external custom video frame
     * @param trackType Track Type
     * @param frame Video Frame
     * @return Error Code
     */
    public abstract int pushExternalVideoCapturedFrame(@NonNull AoqTrackType trackType, @NonNull AoqVideoFrame frame);

    /**
     * Push external custom encoded video frame
     * @param trackType Track type
     * @param frame Encoded Video Frame
     * @return Error Code
     */
    public abstract int pushExternalVideoEncodedFrame(@NonNull AoqTrackType trackType, @NonNull AoqVideoEncodedFrame frame);

    /**
     * Set audio frame observer callback
     * @param observer Observer Callback Interface
     * @return Error Code
     */
    public abstract int setAudioFrameObserver(@Nullable AoqClientListener.AoqAudioFrameListener observer);

    /**
     * Set video frame observer callback
     * @param observer Observer Callback Interface
     * @return Error Code
     */
    public abstract int setVideoFrameObserver(@Nullable AoqClientListener.AoqVideoFrameListener observer);

    //----------------------------------------------------------
    // Enums
    //----------------------------------------------------------
    public enum AoqTrackType {
        /**
         * These numbers are what getValue() produces and what fromValue() reads back; changing one
         * changes the int seen on the other side.
         */
        AoqTrackTypeAudio(0),
        AoqTrackTypeVideo(1),
        AoqTrackTypeData(2);
        private final int value;
        AoqTrackType(int v) { this.value = v; }
        public int getValue() { return value; }
        /**
         * Every fromValue in this file is a linear scan over values(), which returns a fresh copy
         * of the constant array on each call. It never returns null and never throws.
         */
        public static AoqTrackType fromValue(int v) {
            for (AoqTrackType item : values()) if (item.value == v) return item;
            // An unknown int such as 3 or -1 comes back as AoqTrackTypeAudio, so an out-of-range
            // value cannot be told apart from 0. Every enum here falls back to its value-0
            // constant in the same way.
            return AoqTrackTypeAudio;
        }
    }

    public enum AoqTrackMode {
        AoqTrackModeSegment(0),
        AoqTrackModeStream(1);
        private final int value;
        AoqTrackMode(int v) { this.value = v; }
        public int getValue() { return value; }
        public static AoqTrackMode fromValue(int v) {
            for (AoqTrackMode item : values()) if (item.value == v) return item;
            return AoqTrackModeSegment;
        }
    }

	
	/**
	 * Audio (1, 2), video (3, 4) and data (5) codecs share one numbering. A field typed
	 * AoqEncoderType therefore accepts any of them, and nothing in this file stops, for example,
	 * AoqEncoderTypeVideoH264 from being set on AoqAudioCodecConfig.
	 */
	public enum AoqEncoderType {
		/** Unknown codec. */
		AoqEncoderTypeUnknown(0),
		/** Audio codec: PCM. */
		AoqEncoderTypeAudioPCM(1),
		/** Audio codec: OPUS. */
		AoqEncoderTypeAudioOpus(2),
		/** Video codec: H264. */
		AoqEncoderTypeVideoH264(3),
		/** Video codec: JPEG. */
		AoqEncoderTypeVideoJpeg(4),
		/** Data codec: TEXT. */
		AoqEncoderTypeDataText(5);
		
		private final int value;
		
		AoqEncoderType(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return value;
		}
		
		public static AoqEncoderType fromValue(int value) {
			for (AoqEncoderType type : values()) {
				if (type.value == value) {
					return type;
				}
			}
			// An unrecognised value maps to the same constant as 0.
			return AoqEncoderTypeUnknown;
		}
	}

    //----------------------------------------------------------
    // Structs
    //----------------------------------------------------------

    public static class AoqTrackParam {
        public AoqTrackType trackType = AoqTrackType.AoqTrackTypeAudio;
        public AoqTrackMode trackMode = AoqTrackMode.AoqTrackModeSegment;
    }

	public static class AoqCreateConfig {
		/** The path of the folder used to save logs and other information from the SDK. */
		public String workDir = "";
		/** Set the preferred Bluetooth device when playing audio. */
		public boolean isBTScoMode = false;
		/** Whether to dump audio. */
		public boolean enableDumpAudio = false;
		/** Extra information. */
		public String extras = "";
	}
	
	/**
	 * dataSize is a separate field from dataPtr.length. As a 16-bit PCM example, 10 ms of mono
	 * audio at 48000 Hz is 480 samples of 2 bytes, which is 960 bytes.
	 */
	public static class AoqAudioFrameData {
		/** Audio data buffer. */
		@Nullable public byte[] dataPtr;
		/** Audio data length. */
		public int dataSize = 0;
		/** Number of samples. */
		public int numOfSamples = 0;
		/** Number of bytes per sample. */
		public int bytesPerSample = 0;
		/** Number of audio channels. */
		public int numOfChannels = 0;
		/** Sample rate. */
		public int samplesPerSec = 0;
		/** Audio push sequence number. */
		public int pushSequence = 0;
		/** Timestamp in milliseconds. */
		public long timeStamp = 0;
		/** Whether AoqClientSDK automatically generates mute data. */
		public boolean autoGenMute = false;
	}

    /**
     * Defaults are 48000 Hz mono. At this rate 10 ms is 480 samples per channel.
     */
    public static class AoqAudioObserverConfig {
        /** Observer audio sample rate */
        public int sampleRate = 48000;
        /** Observer audio channel count */
        public int channels = 1;
        /** Observer mode configuration */
        public AoqAudioObserverMode mode = AoqAudioObserverMode.AoqAudioObserverModeReadOnly;
    }
    public enum AoqAudioObserverMode {
        /** Read-only mode. */
        AoqAudioObserverModeReadOnly(0),
        /** Read-write mode. */
        AoqAudioObserverModeReadWrite(1);
        
        private final int value;
        
        AoqAudioObserverMode(int value) { this.value = value; }
        
        public int getValue() { return value; }
        
        public static AoqAudioObserverMode fromValue(int value) {
            for (AoqAudioObserverMode mode : values()) {
                if (mode.value == value) return mode;
            }
            return AoqAudioObserverModeReadOnly;
        }
    }
	
    /**
     * Names the point in the audio path that the observer taps. The value is passed to
     * enableAudioFrameObserver together with AoqAudioObserverConfig.
     */
    public enum AoqAudioSource {
        AoqAudioSourceCaptured(0), ///< Audio captured from device
        AoqAudioSourceProcessCaptured(1), ///< Processed captured audio
        AoqAudioSourcePublish(2), ///< Audio to be published
        AoqAudioSourcePlayback(3); ///< Playback audio
        private final int value;
        AoqAudioSource(int v) { this.value = v; }
        public int getValue() { return value; }
        public static AoqAudioSource fromValue(int v) {
            for (AoqAudioSource item : values()) if (item.value == v) return item;
            return AoqAudioSourceCaptured;
        }
    }

	/**
	 * All numeric fields are plain ints with no range check in this class. Whatever is assigned is
	 * handed to addAudioExternalStream as is.
	 */
	public static class AoqAudioExternalStreamConfig {
		/** The type of external stream track. */
		public AoqTrackType trackType = AoqTrackType.AoqTrackTypeAudio;
		/** The encoding type of the external stream. */
		public AoqEncoderType codecType = AoqEncoderType.AoqEncoderTypeAudioPCM;
		/** The number of channels for the external stream. */
		public int channels = 1;
		/** The sample rate of the external stream. */
		public int sampleRate = 48000;
		/** The local playout volume for the external stream. */
		public int playoutVolume = 100;
		/** The publish volume for the external stream. */
		public int publishVolume = 100;
		/** The cache duration for the external stream. */
		public int maxBufferDuration = 1000;
		/** Whether to enable audio 3A processing. */
		public boolean enable3A = false;
	}

    public enum AoqAudioExternalStreamToggle {
        AoqAudioExternalStreamToggleNormal(0),
        AoqAudioExternalStreamTogglePause(1);
        
        private final int value;
        
        AoqAudioExternalStreamToggle(int value) { this.value = value; }
        
        public int getValue() { return value; }
        
        public static AoqAudioExternalStreamToggle fromValue(int value) {
            for (AoqAudioExternalStreamToggle toggle : values()) {
                if (toggle.value == value) return toggle;
            }
            return AoqAudioExternalStreamToggleNormal;
        }
    }

    /**
     * Picks which of the two volumes a get or set call addresses. This mirrors the separate
     * publishVolume and playoutVolume fields in the config classes.
     */
    public enum AoqAudioStreamDirection {
        AoqAudioStreamPublish(0),
        AoqAudioStreamPlayout(1);

        private final int value;

        AoqAudioStreamDirection(int v) { this.value = v; }

        public int getValue() { return value; }

        public static AoqAudioStreamDirection fromValue(int v) {
            for (AoqAudioStreamDirection item : values()) {
                if (item.value == v) return item;
            }
            return AoqAudioStreamPublish;
        }
    }

    /**
     * Defaults are the value-0 constants of both enums, so a fresh instance reads as no state and
     * no error.
     */
    public static class AoqAudioFileState {
        public String fileId = "";
        public AoqAudioFileStateCode stateCode = AoqAudioFileStateCode.AoqAudioFileNone;
        public AoqAudioFileErrorCode errorCode = AoqAudioFileErrorCode.AoqAudioFileNoError;
    }
    /**
     * Started, Paused and Resumed appear as separate codes, so a listener sees a resume as its own
     * event rather than a second Started.
     */
    public enum AoqAudioFileStateCode {
        AoqAudioFileNone(0),
        AoqAudioFileStarted(1),
        AoqAudioFileStopped(2),
        AoqAudioFilePaused(3),
        AoqAudioFileResumed(4),
        AoqAudioFileEnded(5),
        AoqAudioFileBuffering(6),
        AoqAudioFileBufferingEnd(7),
        AoqAudioFileFailed(8);
        private final int value;
        AoqAudioFileStateCode(int v) { this.value = v; }
        public int getValue() { return value; }
        public static AoqAudioFileStateCode fromValue(int v) {
            for (AoqAudioFileStateCode item : values()) if (item.value == v) return item;
            return AoqAudioFileNone;
        }
    }

    public enum AoqAudioFileErrorCode {
        AoqAudioFileNoError(0),
        AoqAudioFileOpenFailed(1),
        AoqAudioFileDecodeFailed(2);
        private final int value;
        AoqAudioFileErrorCode(int v) { this.value = v; }
        public int getValue() { return value; }
        public static AoqAudioFileErrorCode fromValue(int v) {
            for (AoqAudioFileErrorCode item : values()) if (item.value == v) return item;
            return AoqAudioFileNoError;
        }
    }

    /**
     * The volumes and positions below are plain fields with no validation here.
     */
    public static class AoqAudioFileMixConfig {
        @NonNull
        public String fileName = "";
        public int cycles = -1;
        /**
         * Positions are long, as in getAudioFileDuration and setAudioFilePositionMillis. An int
         * would overflow past 2147483647 ms, which is about 24.8 days.
         */
        public long startPosMs = 0;
        public int publishVolume = 100;
        public int playoutVolume = 100;
    }

    /**
     * Bluetooth and BluetoothA2dp are distinct routes with different values (6 and 7). Code that
     * treats "any Bluetooth" as one case must test for both.
     */
    public enum AoqAudioDeviceRouteType {
        AoqAudioDeviceRouteDefault(0),
        AoqAudioDeviceRouteHeadset(1),
        AoqAudioDeviceRouteEarpiece(2),
        AoqAudioDeviceRouteHeadsetNoMic(3),
        AoqAudioDeviceRouteSpeakerPhone(4),
        AoqAudioDeviceRouteUsb(5),
        AoqAudioDeviceRouteBluetooth(6),
        AoqAudioDeviceRouteBluetoothA2dp(7);

        private final int value;

        AoqAudioDeviceRouteType(int v) { this.value = v; }

        public int getValue() { return value; }

        public static AoqAudioDeviceRouteType fromValue(int v) {
            for (AoqAudioDeviceRouteType item : values()) {
                if (item.value == v) return item;
            }
            return AoqAudioDeviceRouteDefault;
        }
    }

	/**
	 * bitrate is in bits per second. At 32000 bps, 20 ms of audio is 640 bits, or 80 bytes.
	 */
	public static class AoqAudioCodecConfig {
		/** The type of track: audio or video. */
		public AoqTrackType trackType = AoqTrackType.AoqTrackTypeAudio;
		/** The encoding type. */
		public AoqEncoderType codecType = AoqEncoderType.AoqEncoderTypeAudioPCM;
		/** The sample rate. */
		public int sampleRate = 48000;
		/** The number of channels. */
		public int channel = 1;
		/** The bitrate. */
		public int bitrate = 32000;
	}

	public static class AoqAudioPlaybackConfig {
		/** Whether to use VoIP mode. */
		public boolean isVoipMode = false;
		/** Whether to play through the speaker by default. */
		public boolean isDefaultSpeaker = true;
		/** Whether to enable external audio playback. */
		public boolean isExternal = false;
		/** Number of channels. */
		public int channel = 1;
	}

	public static class AoqAudioCaptureConfig {
		/** Whether to enable external audio data capture. */
		public boolean isExternal = false;
		/** Whether to use VoIP mode. */
		public boolean isVoipMode = false;
		/** Number of channels. */
		public int channel = 1;
	}

    /**
     * Holds ByteBuffer planes, whereas AoqVideoFrame uses byte[]; a conversion between the two has
     * to copy or wrap. For I420 at 1280x720, the Y plane is 1280*720 = 921600 bytes, and U and V
     * are each 640*360 = 230400 bytes, for 1382400 in total.
     */
    public static class AoqVideoFrameData {

        public AoqVideoPixelFormat format = AoqVideoPixelFormat.AoqVideoPixelFormatUnknown;
        public long timeStamp = 0;

        public int width = 0;
        public int height = 0;

        /**
         * data is the single-buffer form. dataY, dataU and dataV hold the planes separately, each
         * with its own stride.
         */
        @Nullable public ByteBuffer data;
        @Nullable public ByteBuffer dataY;
        /**
         * A stride is the number of bytes per row including any padding. Row r of the Y plane
         * starts at r*strideY, which may differ from r*width.
         */
        public int strideY = 0;
        @Nullable public ByteBuffer dataU;
        public int strideU = 0;
        @Nullable public ByteBuffer dataV;
        public int strideV = 0;
        /**
         * OpenGL reserves texture name 0, so the default of 0 means that no texture is attached.
         */
        public int textureId = 0;
        @Nullable public float[] transformMatrix;
    }

	/**
	 * At the defaults, 500000 bps over 5 fps averages 100000 bits per frame, about 12500 bytes.
	 * The 128000 bps floor gives about 3200 bytes per frame.
	 */
	public static class AoqVideoCodecConfig {
		/** The video track type. */
		public AoqTrackType trackType = AoqTrackType.AoqTrackTypeVideo;
		/** The Codec type. */
		public AoqEncoderType codecType = AoqEncoderType.AoqEncoderTypeVideoH264;
		/** The encoding width. */
		public int width = 540;
		/** The encoding height. */
		public int height = 960;
		/** The frame rate for video frames. */
		public int fps = 5;
		/** The target bitrate for encoded video, in bits per second. */
		public int bitrate = 500000;
		/** The minimum encoding bitrate, in bits per second. */
		public int minBitrate = 128000;
		/** The interval for encoding keyframes. */
		public int keyframeInterval = 2;
		/** Video mirror mode. */
		public AoqMirrorMode mirrorMode = AoqMirrorMode.AoqMirrorModeDisabled;
		/** Video screen orientation mode. */
		public AoqOrientationMode orientationMode = AoqOrientationMode.AoqOrientationModeAuto;
		/** Whether to enable external encoding. */
		public boolean isExternal = false;
	}

    /**
     * The capture default is landscape 1280x720, while the AoqVideoCodecConfig default is portrait
     * 540x960. Both are 16:9, but in opposite orientations.
     */
    public static class AoqVideoCaptureConfig {
        /** Video capture frame width in pixels. */
        public int width = 1280;
        /** Video capture frame height in pixels. */
        public int height = 720;
        /** Video capture frame rate (fps). */
        public int fps = 15;
        /** Whether to enable external video data capture. */
        public boolean isExternal = false;
        /** Camera direction: front camera or back camera. */
        public AoqCameraDirection cameraDirection = AoqCameraDirection.AoqCameraDirectionFront;
    }
    public enum AoqCameraDirection {
        AoqCameraDirectionFront(0),
        AoqCameraDirectionBack(1);
        private final int value;
        AoqCameraDirection(int v) { this.value = v; }
        public int getValue() { return value; }
        public static AoqCameraDirection fromValue(int v) {
            for (AoqCameraDirection item : values()) if (item.value == v) return item;
            return AoqCameraDirectionFront;
        }
    }

    public static class AoqVideoCanvas {
        public @Nullable View view;
        public AoqRenderMode renderMode = AoqRenderMode.AoqRenderModeAuto;
    }
    public enum AoqRenderMode {
        AoqRenderModeAuto(0),
        AoqRenderModeStretch(1),
        AoqRenderModeFill(2),
        AoqRenderModeCrop(3);
        private final int value;
        AoqRenderMode(int v) { this.value = v; }
        public int getValue() { return value; }
        public static AoqRenderMode fromValue(int v) {
            for (AoqRenderMode item : values()) if (item.value == v) return item;
            return AoqRenderModeAuto;
        }
    }

	public static class AoqDataMsg {
		/** Data message content. */
		public byte[] data = new byte[0];
	}
	
	/**
	 * Each member may be null. Check every array separately before iterating.
	 */
	public static class AoqStats {
	    public @Nullable AoqNetworkStats networkStats;
	    public @Nullable AoqAudioPublishStats audioPublishStats[];
	    public @Nullable AoqVideoPublishStats videoPublishStats[];
	    public @Nullable AoqDataMsgPublishStats dataMsgPublishStats[];
	    public @Nullable AoqAudioSubscribeStats audioSubscribeStats[];
	    public @Nullable AoqVideoSubscribeStats videoSubscribeStats[];
	    public @Nullable AoqDataMsgSubscribeStats dataMsgSubscribeStats[];
	}
	
    /**
     * Bitrates are int, but the byte totals are long. A running total held in an int would
     * overflow after 2147483647 bytes, about 2 GiB.
     */
    public static class AoqNetworkStats {
        /** Transmission bitrate: bps (bits per second) */
        public int sendBitrate = 0;
        /** Total transmitted bytes: Bytes */
        public long sendBytes = 0;
        /** Receive bitrate: bps (bits per second) */
        public int recvBitrate = 0;
        /** Total received bytes: Bytes */
        public long recvBytes = 0;
        /** Packet loss rate */
        public int loss = 0;
        /** Round-trip time: milliseconds */
        public int rtt = 0;
    }
    
    public static class AoqAudioPublishStats {
        /** Track type: audio track */
        public AoqTrackType trackType = AoqTrackType.AoqTrackTypeAudio;
        /** Bitrate: bps */
        public int bitrate = 0;
        /** Bytes */
        public long bytes = 0;
        /** Encoding volume */
        public int encodeVolume = 0;
    }
    
    public static class AoqVideoPublishStats {
        /** Track type: video track */
        public AoqTrackType trackType = AoqTrackType.AoqTrackTypeVideo;
        /** Bitrate */
        public int bitrate = 0;
        /** Bytes */
        public long bytes = 0;
        /** Encoding frame rate: frames */
        public int encodeFps = 0;
    }
    
    public static class AoqDataMsgPublishStats {
        /** Track type: data track */
        public AoqTrackType trackType = AoqTrackType.AoqTrackTypeData;
        /** Bitrate */
        public int bitrate = 0;
        /** Bytes */
        public long bytes = 0;
    }
    
    public static class AoqAudioSubscribeStats {
        /** Track type: audio track */
        public AoqTrackType trackType = AoqTrackType.AoqTrackTypeAudio;
        /** Bitrate: bps */
        public int bitrate = 0;
        /** Bytes */
        public long bytes = 0;
        /** Playback volume */
        public int playVolume = 0;
    }
    
    public static class AoqVideoSubscribeStats {
        /** Track type: video track */
        public AoqTrackType trackType = AoqTrackType.AoqTrackTypeVideo;
        /** Bitrate */
        public int bitrate = 0;
        /** Bytes */
        public long bytes = 0;
        /** Decoding frame rate: frames */
        public int decodeFps = 0;
        /** Render frame rate: frames */
        public int renderFps = 0;
    }
    
    public static class AoqDataMsgSubscribeStats {
        /** Track type: data track */
        public AoqTrackType trackType = AoqTrackType.AoqTrackTypeData;
        /** Bitrate */
        public int bitrate = 0;
        /** Bytes */
        public long bytes = 0;
    }

	
	//----------------------------------------------------------
	// Enums
	//----------------------------------------------------------
	public enum AoqErrorCode {
		/**
		 * Codes are grouped by value: 0 to 3 are general, the 100s are audio and the 200s are
		 * video. The tens digit marks a subgroup, for example 120 for the audio device, 230 for
		 * the video codec and 240 for rendering. So 124 / 100 = 1 places it in audio, and 124 / 10
		 * = 12 places it in the audio-device group.
		 */
		AoqECOK(0),
		AoqECParamInvalid(1),
		AoqECStateInvalid(2),
		AoqECUnSupport(3),
		AoqECAudio(100),
		AoqECAudioExternalBufferFull(110),
		AoqECAudioDevice(120),
		AoqECAudioDeviceRecordingAuthFailed(121),
		AoqECAudioDeviceRecordingOccupied(122),
		AoqECAudioDeviceRecordingBackgroundStart(123),
		AoqECAudioDeviceRecordingStartFail(124),
		AoqECAudioDevicePlayoutOccupied(125),
		AoqECAudioDevicePlayoutBackgroundStart(126),
		AoqECAudioDevicePlayoutStartFail(127),
		AoqECAudioDeviceEarpieceRequiresVoipMode(128),
		AoqECVideo(200),
		AoqECVideoExternalBufferFull(210),
		AoqECVideoExternalCaptureNotEnabled(211),
		AoqECVideoExternalEncoderNotEnabled(212),
		AoqECVideoDevice(220),
		AoqECVideoDeviceCameraOpenFail(221),
		AoqECVideoDeviceCameraAuthFailed(222),
		AoqECVideoDeviceCameraOccupied(223),
		AoqECVideoDeviceCameraRunningError(224),
		AoqECVideoCodec(230),
		AoqECVideoCodecEncoderInitFail(231),
		AoqECVideoRender(240),
		AoqECVideoRenderCreateFail(241),
		AoqECVideoRenderDrawError(242);
		
		private final int value;
		
		AoqErrorCode(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return value;
		}
		
		public static AoqErrorCode fromValue(int value) {
			for (AoqErrorCode code : values()) {
				if (code.value == value) {
					return code;
				}
			}
			// An unlisted value comes back as AoqECOK, so an unknown error code reads as success.
			return AoqECOK;
		}
	}
	
	/**
	 * Warnings reuse the error bands (100, 120, 200) but are a separate enum. 120 means
	 * AoqECAudioDevice in AoqErrorCode and AoqWCAudioDevice here, so decode each int with the enum
	 * it came from.
	 */
	public enum AoqWarningCode {
		AoqWCOK(0),
		AoqWCAudio(100),
		AoqWCAudioHowling(101),
		AoqWCAudioDevice(120),
		AoqWCAudioDeviceMicEnumerateError(121),
		AoqWCAudioDeviceMicStartTimeout(122),
		AoqWCAudioDeviceRecordingError(123),
		AoqWCAudioDeviceSpeakerEnumerateError(124),
		AoqWCAudioDeviceSpeakerStartTimeout(125),
		AoqWCAudioDevicePlayoutError(126),
		AoqWCVideo(200),
		AoqWCVideoCameraEnumerateError(201),
		AoqWCVideoEncoderSwitched(202),
		AoqWCVideoRenderDowngrade(203);
		
		private final int value;
		
		AoqWarningCode(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return value;
		}
		
		public static AoqWarningCode fromValue(int value) {
			for (AoqWarningCode code : values()) {
				if (code.value == value) {
					return code;
				}
			}
			// An unlisted value comes back as AoqWCOK.
			return AoqWCOK;
		}
	}
	
	/**
	 * Values 1 to 5 describe recording and 6 to 10 describe playout. Each side runs Starting,
	 * Started, Stopping, Stopped, with Fail as a separate end state.
	 */
	public enum AoqAudioDeviceStateCode {
		AoqAudioDeviceNone(0),
		AoqAudioDeviceRecordStarting(1),
		AoqAudioDeviceRecordStarted(2),
		AoqAudioDeviceRecordStopping(3),
		AoqAudioDeviceRecordStopped(4),
		AoqAudioDeviceRecordFail(5),
		AoqAudioDevicePlayStarting(6),
		AoqAudioDevicePlayStarted(7),
		AoqAudioDevicePlayStopping(8),
		AoqAudioDevicePlayStopped(9),
		AoqAudioDevicePlayFail(10);
		
		private final int value;
		
		AoqAudioDeviceStateCode(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return value;
		}
		
		public static AoqAudioDeviceStateCode fromValue(int value) {
			for (AoqAudioDeviceStateCode code : values()) {
				if (code.value == value) {
					return code;
				}
			}
			return AoqAudioDeviceNone;
		}
	}
	
	public enum AoqVideoDeviceStateCode {
		AoqVideoDeviceNone(0),
		AoqVideoDeviceCaptureStarting(1),
		AoqVideoDeviceCaptureStarted(2),
		AoqVideoDeviceCaptureStopping(3),
		AoqVideoDeviceCaptureStopped(4),
		AoqVideoDeviceCaptureFail(5);
		
		private final int value;
		
		AoqVideoDeviceStateCode(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return value;
		}
		
		public static AoqVideoDeviceStateCode fromValue(int value) {
			for (AoqVideoDeviceStateCode code : values()) {
				if (code.value == value) {
					return code;
				}
			}
			return AoqVideoDeviceNone;
		}
	}
	
	public static class AoqAudioDeviceState {
		/** Audio device state code. */
		public AoqAudioDeviceStateCode state = AoqAudioDeviceStateCode.AoqAudioDeviceNone;
		/** State change reason. */
		public int reason = 0;
	}

	public static class AoqVideoDeviceState {
		/** Video device state code. */
		public AoqVideoDeviceStateCode state = AoqVideoDeviceStateCode.AoqVideoDeviceNone;
		/** State change reason. */
		public int reason = 0;
	}
	
	public enum AoqOrientationMode {
		/** Adaptive mode: Output video frame rotates with the change of capture device rotation. */
		AoqOrientationModeAuto(0),
		/** Portrait mode: SDK always outputs portrait video frame. Capture device rotation does not affect output video frame rotation. */
		AoqOrientationModePortrait(1),
		/** Landscape mode: SDK always outputs landscape video frame. Capture device rotation does not affect output video frame rotation. */
		AoqOrientationModeLandscape(2);
		
		private final int value;
		
		AoqOrientationMode(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return value;
		}
		
		public static AoqOrientationMode fromValue(int value) {
			for (AoqOrientationMode mode : values()) {
				if (mode.value == value) {
					return mode;
				}
			}
			return AoqOrientationModeAuto;
		}
	}
	
	public enum AoqMirrorMode {
		/** Video mirror mode is disabled. */
		AoqMirrorModeDisabled(0),
		/** Enable video mirror mode. */
		AoqMirrorModeEnabled(1);
		
		private final int value;
		
		AoqMirrorMode(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return value;
		}
		
		public static AoqMirrorMode fromValue(int value) {
			for (AoqMirrorMode mode : values()) {
				if (mode.value == value) {
					return mode;
				}
			}
			return AoqMirrorModeDisabled;
		}
	}
	
    /**
     * Value 6 is not assigned. fromValue(6) returns AoqVideoPixelFormatUnknown, and
     * AoqVideoPixelFormatTextureOES has ordinal() 6 but getValue() 7.
     */
    public enum AoqVideoPixelFormat {
        /** Unknown video format. */
        AoqVideoPixelFormatUnknown(0),
        /** Video data format: I420. */
        AoqVideoPixelFormatI420(1),
        /** Video data format: NV12. */
        AoqVideoPixelFormatNV12(2),
        /** Video data format: NV21. */
        AoqVideoPixelFormatNV21(3),
        /** Video data format: BGRA. */
        AoqVideoPixelFormatBGRA(4),
        /** Video data format: RGBA. */
        AoqVideoPixelFormatRGBA(5),
        /** Video data format: Texture OES. */
        AoqVideoPixelFormatTextureOES(7),
        /** Video data format: Texture 2D. */
        AoqVideoPixelFormatTexture2D(8);
        
        private final int value;
        
        AoqVideoPixelFormat(int value) { this.value = value; }
        
        public int getValue() { return value; }
        
        public static AoqVideoPixelFormat fromValue(int value) {
            for (AoqVideoPixelFormat format : values()) {
                if (format.value == value) return format;
            }
            return AoqVideoPixelFormatUnknown;
        }
    }
	
    /**
     * JPEG is 0 here but 4 in AoqEncoderType. The ints of the two enums must not be swapped for
     * each other.
     */
    public enum AoqVideoCodecType {
        AoqVideoCodecTypeJPEG(0); ///< JPEG codec type.
        private final int value;
        AoqVideoCodecType(int v) { this.value = v; }
        public int getValue() { return value; }
        public static AoqVideoCodecType fromValue(int v) {
            for (AoqVideoCodecType item : values()) if (item.value == v) return item;
            // With a single constant, every input, known or not, returns JPEG.
            return AoqVideoCodecTypeJPEG;
        }
    }
    
    /**
     * Uses byte[] planes, unlike the ByteBuffer planes in AoqVideoFrameData. The numeric fields
     * have no initialisers, so they start at Java's default of 0.
     */
    public static class AoqVideoFrame {
        /** Format of this frame. */
        public AoqVideoPixelFormat format = AoqVideoPixelFormat.AoqVideoPixelFormatUnknown;
        /** EGL context. */
        public @Nullable EGLContext eglContext;
        /** Timestamp: ms. */
        public long timeStamp;
        /** Frame width: px. */
        public int width;
        /** Frame height: px. */
        public int height;
        /** Raw buffer pointer. */
        public @Nullable byte[] data;
        /** Y channel buffer. */
        public @Nullable byte[] dataY;
        /** Y channel stride. */
        public int strideY;
        /** U channel buffer. */
        public @Nullable byte[] dataU;
        /** U channel stride. */
        public int strideU;
        /** V channel buffer. */
        public @Nullable byte[] dataV;
        /** V channel stride. */
        public int strideV;
        /** The texture ID of this frame. */
        public int textureId;
        /** Transformation matrix for the texture. */
        public @Nullable float[] transformMatrix;
    }
    
    /**
     * codec can only be JPEG, because AoqVideoCodecType has no other constant.
     */
    public static class AoqVideoEncodedFrame {
        /** Raw frame data. */
        public @Nullable byte[] data;
        /** Codec type. */
        public AoqVideoCodecType codec = AoqVideoCodecType.AoqVideoCodecTypeJPEG;
        /** Timestamp: ms. */
        public long timeStamp;
        /** Width of the raw frame. */
        public int width;
        /** Height of the raw frame. */
        public int height;
    }

    //----------------------------------------------------------
    // Video Observer Structs
    //----------------------------------------------------------
    public static class AoqVideoObserverConfig {
        /**
         * Defaults are I420, default alignment, read-only access and no mirroring.
         */
        public AoqVideoPixelFormat format = AoqVideoPixelFormat.AoqVideoPixelFormatI420;
        public AoqVideoObserverAlignment alignment = AoqVideoObserverAlignment.AoqVideoObserverAlignmentDefault;
        public AoqVideoObserverMode mode = AoqVideoObserverMode.AoqVideoObserverModeReadOnly;
        public boolean mirrorApplied = false;
    }

    public enum AoqVideoSource {
        AoqVideoSourceCaptured(0),
        AoqVideoSourcePreEncode(1),
        AoqVideoSourceRemote(2);

        private final int value;

        AoqVideoSource(int v) { this.value = v; }

        public int getValue() { return value; }

        public static AoqVideoSource fromValue(int v) {
            for (AoqVideoSource item : values()) {
                if (item.value == v) return item;
            }
            return AoqVideoSourceCaptured;
        }
    }

    public enum AoqVideoObserverAlignment {
        AoqVideoObserverAlignmentDefault(0),
        AoqVideoObserverAlignmentEven(1),
        /**
         * The names give the alignment, but the values are sequence numbers.
         * AoqVideoObserverAlignment16.getValue() is 4, not 16.
         */
        AoqVideoObserverAlignment4(2),
        AoqVideoObserverAlignment8(3),
        AoqVideoObserverAlignment16(4);

        private final int value;

        AoqVideoObserverAlignment(int v) { this.value = v; }

        public int getValue() { return value; }

        public static AoqVideoObserverAlignment fromValue(int v) {
            for (AoqVideoObserverAlignment item : values()) {
                if (item.value == v) return item;
            }
            return AoqVideoObserverAlignmentDefault;
        }
    }

    public enum AoqVideoObserverMode {
        AoqVideoObserverModeReadOnly(0),
        AoqVideoObserverModeReadWrite(1);

        private final int value;

        AoqVideoObserverMode(int v) { this.value = v; }

        public int getValue() { return value; }

        public static AoqVideoObserverMode fromValue(int v) {
            for (AoqVideoObserverMode item : values()) {
                if (item.value == v) return item;
            }
            return AoqVideoObserverModeReadOnly;
        }
    }


    //----------------------------------------------------------
    // Structs
    //----------------------------------------------------------
    public static class AoqConnectConfig {
        /** Token for authentication */
        public String token = "";
        /** Session ID */
        public String sid = "";
        /** Certificate fingerprint */
        public String certFingerprint = "";
        /** Relay endpoint list */
        public List<AoqRelayEndpoint> relayEndpoints = new ArrayList<>();
        /** Workspace ID hash */
        public String workspaceIdHash = "";
        /** Track parameters to publish */
        public List<AoqTrackParam> publishTracks = new ArrayList<>();
        /** Track parameters to subscribe */
        public List<AoqTrackParam> subscribeTracks = new ArrayList<>();
    }

    /**
     * port is an int. Valid TCP and UDP ports run from 0 to 65535, and nothing here checks that
     * range.
     */
    public static class AoqRelayEndpoint {
        /** Route index */
        public int routeIndex = -1;
        /** IP or domain */
        public String endpoint = "";
        /** Port number */
        public int port = 0;
    }

    //----------------------------------------------------------
    // Enums
    //----------------------------------------------------------
    public enum AoqConnectionStatus {
        /** Disconnected */
        AoqConnectionStatusDisconnected(0),
        /** Connecting */
        AoqConnectionStatusConnecting(1),
        /** Connected */
        AoqConnectionStatusConnected(2),
        /** Connection failed */
        AoqConnectionStatusFailed(3);

        private final int value;

        AoqConnectionStatus(int v) { this.value = v; }

        public int getValue() { return value; }

        public static AoqConnectionStatus fromValue(int v) {
            for (AoqConnectionStatus item : values()) {
                if (item.value == v) return item;
            }
            // An unlisted value reads as AoqConnectionStatusDisconnected.
            return AoqConnectionStatusDisconnected;
        }
    }

    /** Marks an int that names an audio route, as onAudioDeviceRouteChanged reports it. */
    public @interface AoqRtcAudioRouteType {
    }

    /** Marks an int that names an audio focus change, as onAudioDeviceFocusChanged reports it. */
    public @interface AoqRtcAudioFocusChanged {
    }
}
