/*
 * Press state carrying one flag, clickEligible, with equality, hash and text based only on that
 * flag.
 */
package app.keyboard.ui;

public final class PressedState implements PressState {
    public final boolean clickEligible;

    public PressedState(boolean clickEligible) {
        this.clickEligible = clickEligible;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Two instances are equal exactly when their flags match, so only two distinct values
        // exist.
        return (obj instanceof PressedState) && this.clickEligible == ((PressedState) obj).clickEligible;
    }

    public final int hashCode() {
        return Boolean.hashCode(this.clickEligible);
    }

    public final String toString() {
        return "Pressed(clickEligible=" + this.clickEligible + ')';
    }
}
