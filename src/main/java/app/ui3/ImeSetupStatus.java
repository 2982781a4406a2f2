/*
 * Immutable pair of IME flags compared by value: equals and hashCode both use enabled and
 * selected, so equal instances hash alike.
 */
package app.ui3;

public final class ImeSetupStatus {
    public final boolean enabled;
    public final boolean selected;
    public ImeSetupStatus(boolean enabled, boolean selected) {
        this.enabled = enabled;
        this.selected = selected;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ImeSetupStatus)) {
            return false;
        }
        ImeSetupStatus that = (ImeSetupStatus) other;
        if (this.enabled != that.enabled) {
            return false;
        }
        return this.selected == that.selected;
    }

    @Override
    public final int hashCode() {
        // Example: enabled true and selected false give 1231 * 31 + 1237 = 39398.
        return Boolean.hashCode(this.selected) + (Boolean.hashCode(this.enabled) * 31);
    }

    @Override
    public final String toString() {
        return "ImeSetupStatus(enabled=" + enabled + ", selected=" + selected + ")";
    }
}
