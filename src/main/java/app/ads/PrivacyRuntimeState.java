/*
 * An immutable pair of flags, accepted and personalizedAdsEnabled, with equality, hash and string
 * form built over both.
 */
package app.ads;

public final class PrivacyRuntimeState {
    public final boolean accepted;
    public final boolean personalizedAdsEnabled;

    public PrivacyRuntimeState(boolean accepted, boolean personalizedAdsEnabled) {
        super();
        this.accepted = accepted;
        this.personalizedAdsEnabled = personalizedAdsEnabled;
        return;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PrivacyRuntimeState)) {
            return false;
        }
        if (this.accepted != ((PrivacyRuntimeState) other).accepted) {
            return false;
        }
        return this.personalizedAdsEnabled == ((PrivacyRuntimeState) other).personalizedAdsEnabled;
    }

    @Override
    public final int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false. So accepted=true with
        // personalizedAdsEnabled=false hashes to 1231*31+1237 = 39398.
        return (Boolean.hashCode(this.accepted) * 31) + Boolean.hashCode(this.personalizedAdsEnabled);
    }

    @Override
    public final String toString() {
        return "PrivacyRuntimeState(accepted=" + this.accepted + ", personalizedAdsEnabled=" + this.personalizedAdsEnabled + ")";
    }
}
