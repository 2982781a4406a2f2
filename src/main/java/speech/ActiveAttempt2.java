package speech;

/**
 * Records the attempt in flight: the engine running it, its id, and whether it is still starting
 * or was cancelled. equals and hashCode use all four fields, so changing either flag changes both
 * the equality and the hash of an instance used as a key.
 */
public final class ActiveAttempt2 {
    public final String attemptId;
    public boolean cancelled;
    public final RecognitionEngine provider;
    public boolean starting;

    public ActiveAttempt2(RecognitionEngine recognitionEngine, String attemptId) {
        this.provider = recognitionEngine;
        this.attemptId = attemptId;
        // New attempts begin with starting true and cancelled false.
        this.starting = true;
        this.cancelled = false;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof ActiveAttempt2) && this.provider.equals(((ActiveAttempt2) obj).provider) && this.attemptId.equals(((ActiveAttempt2) obj).attemptId) && this.starting == ((ActiveAttempt2) obj).starting && this.cancelled == ((ActiveAttempt2) obj).cancelled;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hash = ((this.provider.hashCode() * 31 + this.attemptId.hashCode()) * 31 + Boolean.hashCode(this.starting)) * 31;
        return Boolean.hashCode(this.cancelled) + hash;
    }

    @Override
    public final String toString() {
        return new StringBuilder("ActiveAttempt(provider=").append(this.provider).append(", attemptId=").append(this.attemptId)
                .append(", starting=").append(this.starting).append(", cancelled=").append(this.cancelled).append(")").toString();
    }
}
