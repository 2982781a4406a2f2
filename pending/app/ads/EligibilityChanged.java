/*
 * An immutable event that carries three flags: privacyAccepted, adEligible and suppressed.
 * Equality, hash and string form are all built over the three flags.
 */
package app.ads;

public final class EligibilityChanged implements AppAdEvent {
    public final boolean adEligible;
    public final boolean privacyAccepted;
    public final boolean suppressed;

    /**
     * The parameter order here is privacyAccepted, adEligible, suppressed. That is the order
     * GateTransitionAction passes them in, and it differs from the field declaration order.
     */
    public EligibilityChanged(boolean privacyAccepted, boolean adEligible, boolean suppressed) {
        super();
        this.privacyAccepted = privacyAccepted;
        this.adEligible = adEligible;
        this.suppressed = suppressed;
        return;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof EligibilityChanged)) {
            return false;
        }
        if (this.privacyAccepted != ((EligibilityChanged) other).privacyAccepted) {
            return false;
        }
        if (this.adEligible != ((EligibilityChanged) other).adEligible) {
            return false;
        }
        return this.suppressed == ((EligibilityChanged) other).suppressed;
    }

    @Override
    public final int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false. With all three true, this is
        // (1231*31+1231)*31+1231 = 1222383.
        return ((Boolean.hashCode(this.privacyAccepted) * 31) + Boolean.hashCode(this.adEligible)) * 31 + Boolean.hashCode(this.suppressed);
    }

    @Override
    public final String toString() {
        return "EligibilityChanged(privacyAccepted=" + this.privacyAccepted + ", adEligible=" + this.adEligible + ", suppressed=" + this.suppressed + ")";
    }
}
