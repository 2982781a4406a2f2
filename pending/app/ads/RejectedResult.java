/*
 * Carries the AdLoadError behind a rejected ShowDialogContinuation result, printed the same way as
 * RejectedOutcome.
 */
package app.ads;

public final class RejectedResult implements ShowDialogContinuation {
    public final AdLoadError reason;

    public RejectedResult(AdLoadError adLoadError) {
        this.reason = adLoadError;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Reasons are compared with ==, so equality needs the very same AdLoadError object.
        return (obj instanceof RejectedResult) && this.reason == ((RejectedResult) obj).reason;
    }

    @Override
    public final int hashCode() {
        // reason must be non-null here, or hashing throws.
        return this.reason.hashCode();
    }

    @Override
    public final String toString() {
        return "Rejected(reason=" + this.reason + ")";
    }
}
