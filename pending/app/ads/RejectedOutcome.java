/*
 * Carries the AdLoadError that caused a rejected ConsentDecision.
 */
package app.ads;

public final class RejectedOutcome implements ConsentDecision {
    public final AdLoadError reason;

    public RejectedOutcome(AdLoadError adLoadError) {
        this.reason = adLoadError;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Reasons are compared with ==, so two instances match only when they hold the same
        // AdLoadError object.
        return (obj instanceof RejectedOutcome) && this.reason == ((RejectedOutcome) obj).reason;
    }

    @Override
    public final int hashCode() {
        // reason must be non-null for hashing, although equals and toString accept null.
        return this.reason.hashCode();
    }

    @Override
    public final String toString() {
        return "Rejected(reason=" + this.reason + ")";
    }
}
