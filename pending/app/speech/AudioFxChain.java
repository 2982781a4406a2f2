/*
 * Attaches noise suppression and automatic gain control to an AudioRecord's audio session where
 * the device offers them, and keeps only those that could be created and enabled. Each effect goes
 * through the same steps: check isAvailable, create it for the session id, enable it, and release
 * it again if enabling throws. Failures are caught as Result.Failure values, so construction does
 * not throw for an effect that is missing or broken. release frees the kept effects and then the
 * recorder.
 */
package app.speech;

import android.media.AudioRecord;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Result;

import app.ui3.CommonUtils;
import app.ime.util2.ListFactory;

public final class AudioFxChain {
    /**
     * Holds zero, one or two enabled effects, noise suppressor first.
     */
    public final ArrayList effects;
    public final AudioRecord recorder;

    public AudioFxChain(AudioRecord recorder) {
        AudioEffect audioEffect;
        AudioEffect audioEffect2 = null;
        Object created;
        this.recorder = recorder;
        // Both effects bind to this id, so they act on this recorder's input.
        int audioSessionId = recorder.getAudioSessionId();
        if (NoiseSuppressor.isAvailable()) {
            try {
                created = NoiseSuppressor.create(audioSessionId);
            } catch (Throwable error) {
                created = CommonUtils.toFailure(error);
            }
            // A failed create is treated like an unavailable effect.
            AudioEffect noiseSuppressor = (AudioEffect) (created instanceof Result.Failure ? null : created);
            if (noiseSuppressor != null) {
                Object enabled;
                try {
                    noiseSuppressor.setEnabled(true);
                    enabled = noiseSuppressor;
                } catch (Throwable error) {
                    enabled = CommonUtils.toFailure(error);
                }
                // An effect that cannot be enabled is released and left out.
                if (enabled instanceof Result.Failure) {
                    try {
                        noiseSuppressor.release();
                    } catch (Throwable error) {
                        CommonUtils.toFailure(error);
                    }
                    enabled = null;
                }
                audioEffect = (AudioEffect) enabled;
            } else {
                audioEffect = null;
            }
        } else {
            audioEffect = null;
        }
        if (AutomaticGainControl.isAvailable()) {
            Object createdGain;
            try {
                createdGain = AutomaticGainControl.create(audioSessionId);
            } catch (Throwable error) {
                createdGain = CommonUtils.toFailure(error);
            }
            AudioEffect automaticGainControl = (AudioEffect) (createdGain instanceof Result.Failure ? null : createdGain);
            if (automaticGainControl != null) {
                Object enabled;
                try {
                    automaticGainControl.setEnabled(true);
                    enabled = automaticGainControl;
                } catch (Throwable error) {
                    enabled = CommonUtils.toFailure(error);
                }
                // Same handling as the noise suppressor: the gain control is kept only when
                // enabling succeeded.
                if (!(enabled instanceof Result.Failure)) {
                    audioEffect2 = (AudioEffect) enabled;
                } else {
                    try {
                        automaticGainControl.release();
                    } catch (Throwable error) {
                        CommonUtils.toFailure(error);
                    }
                }
            }
        }
        // For example, if only gain control could be enabled, the list holds just that one effect.
        this.effects = ListFactory.filterNotNull(new AudioEffect[]{audioEffect, audioEffect2});
    }

    public final void release() {
        Iterator it = this.effects.iterator();
        while (it.hasNext()) {
            AudioEffect effect = (AudioEffect) it.next();
            try {
                // A failing release is swallowed so the remaining effects and the recorder are
                // still released.
                effect.release();
            } catch (Throwable error) {
                CommonUtils.toFailure(error);
            }
        }
        // Freed after the effects bound to its session.
        this.recorder.release();
    }
}
