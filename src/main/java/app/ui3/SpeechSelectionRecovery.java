/*
 * Value object pairing a VoiceSelection used as a repair with the stopActiveSpeech flag; equals
 * and hashCode use both fields.
 */
package app.ui3;

public final class SpeechSelectionRecovery {
    public final VoiceSelection repair;
    public final boolean stopActiveSpeech;

    public SpeechSelectionRecovery(VoiceSelection repair, boolean stopActiveSpeech) {
        this.repair = repair;
        this.stopActiveSpeech = stopActiveSpeech;
    }

    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        // repair is dereferenced here and in hashCode, so it must not be null. The repair is
        // compared by VoiceSelection.equals and the flag by value.
        if (!(other instanceof SpeechSelectionRecovery) || !this.repair.equals(((SpeechSelectionRecovery) other).repair) || this.stopActiveSpeech != ((SpeechSelectionRecovery) other).stopActiveSpeech) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return (this.repair.hashCode() * 31) + Boolean.hashCode(this.stopActiveSpeech);
    }

    public final String toString() {
        return "SpeechSelectionRecovery(repair=" + this.repair + ", stopActiveSpeech=" + this.stopActiveSpeech + ")";
    }
}
