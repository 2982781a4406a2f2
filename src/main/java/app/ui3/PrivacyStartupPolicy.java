/*
 * Value object recording whether network initialization is allowed at startup. equals compares
 * only that flag, while hashCode and toString also include a fixed true for offline use. Two
 * policies are therefore equal exactly when their flags match.
 */
package app.ui3;

public final class PrivacyStartupPolicy {
    public final boolean networkInitializationAllowed;

    public PrivacyStartupPolicy(boolean networkInitializationAllowed) {
        this.networkInitializationAllowed = networkInitializationAllowed;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof PrivacyStartupPolicy) {
            PrivacyStartupPolicy privacyStartupPolicy = (PrivacyStartupPolicy) obj;
            return this.networkInitializationAllowed == privacyStartupPolicy.networkInitializationAllowed;
        }
        return false;
    }

    /**
     * Example: flag true gives 1231 + 1231*31 = 39392, and flag false gives 1231 + 1237*31 =
     * 39578.
     */
    @Override
    public final int hashCode() {
        // Offline IME use is always allowed
        return Boolean.hashCode(true) + (Boolean.hashCode(this.networkInitializationAllowed) * 31);
    }

    @Override
    public final String toString() {
        return new StringBuilder("PrivacyStartupPolicy(networkInitializationAllowed=")
                .append(this.networkInitializationAllowed).append(", offlineImeAllowed=true)").toString();
    }
}
