/*
 * SoundPool load callback that marks its KeySoundPlayer as ready once the sample the player is
 * waiting for finishes loading.
 */
package app.keyboard.ui;

import android.media.SoundPool;

public final class SoundLoadCompleteListener implements SoundPool.OnLoadCompleteListener {
    public final KeySoundPlayer player;

    public SoundLoadCompleteListener(KeySoundPlayer keySoundPlayer) {
        this.player = keySoundPlayer;
    }

    @Override
    public final void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        KeySoundPlayer keySoundPlayer = this.player;
        // Holding the player's lock makes the checks of released and soundId and the write of
        // loaded a single step, so a release or sample switch made under the same lock cannot
        // interleave. A callback for an earlier sample id leaves loaded untouched.
        synchronized (keySoundPlayer.lock) {
            // only a successful load of the current sample of an unreleased player counts
            if (!keySoundPlayer.released && sampleId == keySoundPlayer.soundId && status == 0) {
                keySoundPlayer.loaded = true;
            }
        }
    }
}
