/*
 * Immutable wrapper for one integer effect id, with value-based equality.
 */
package app.keyboard.ui;

public final class PredefinedEffect {
    public final int effectId;

    public PredefinedEffect(int effectId) {
        this.effectId = effectId;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof PredefinedEffect) && this.effectId == ((PredefinedEffect) obj).effectId;
    }

    public final int hashCode() {
        // Integer.hashCode returns the id itself, so equal ids give equal hashes; for example, 5
        // hashes to 5.
        return Integer.hashCode(this.effectId);
    }

    public final String toString() {
        return "Predefined(effectId=" + this.effectId + ')';
    }
}
