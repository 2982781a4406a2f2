/*
 * Holds a readiness flag and a list of speaker options, with equality, hashing and a readable
 * string over both.
 */
package app.settings.backup;

import java.util.List;

public final class SpeechSpeakerCatalog {
    public final boolean isReady;
    public final List<SpeechSpeakerOption> options;

    public SpeechSpeakerCatalog(List list, boolean isReady) {
        this.isReady = isReady;
        this.options = list;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Options are compared with List.equals, so the same options in another order make two
        // catalogs unequal.
        return (obj instanceof SpeechSpeakerCatalog) && this.isReady == ((SpeechSpeakerCatalog) obj).isReady && this.options.equals(((SpeechSpeakerCatalog) obj).options);
    }

    public final int hashCode() {
        return this.options.hashCode() + (Boolean.hashCode(this.isReady) * 31);
    }

    public final String toString() {
        return "SpeechSpeakerCatalog(isReady=" + this.isReady + ", options=" + this.options + ")";
    }
}
