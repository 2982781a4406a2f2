/*
 * Value object for the single flag clearBusinessDialogs; equals, hashCode and toString all use
 * only that flag.
 */
package app.ui3;

public final class UpdateModalPolicy {
    public final boolean clearBusinessDialogs;

    public UpdateModalPolicy(boolean clearBusinessDialogs) {
        this.clearBusinessDialogs = clearBusinessDialogs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UpdateModalPolicy)) {
            return false;
        }
        return this.clearBusinessDialogs == ((UpdateModalPolicy) obj).clearBusinessDialogs;
    }

    /**
     * The hash is Boolean.hashCode of the flag: 1231 for true and 1237 for false, so equal
     * policies always hash alike.
     */
    @Override
    public final int hashCode() {
        return Boolean.hashCode(this.clearBusinessDialogs);
    }

    @Override
    public final String toString() {
        return "UpdateModalPolicy(clearBusinessDialogs=" + this.clearBusinessDialogs + ")";
    }
}
