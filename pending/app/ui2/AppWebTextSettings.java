/*
 * Holds three integer web text settings as an immutable value. Equality, hash and text form all
 * cover exactly defaultFontSize, minimumFontSize and textZoom, so instances can serve as map keys
 * or be compared to detect a settings change.
 */
package app.ui2;

public final class AppWebTextSettings {
    public final int defaultFontSize;
    public final int minimumFontSize;
    public final int textZoom;

    public AppWebTextSettings(int defaultFontSize, int minimumFontSize, int textZoom) {
        this.defaultFontSize = defaultFontSize;
        this.minimumFontSize = minimumFontSize;
        this.textZoom = textZoom;
    }

    /**
     * Checks identity first, then type, then each field in declaration order, returning false at
     * the first mismatch; result becomes true only when textZoom also matches, so equality needs
     * all three ints to match.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        boolean isSameType = other instanceof AppWebTextSettings;
        boolean result = false;
        if (!isSameType) {
            return false;
        }
        AppWebTextSettings appWebTextSettings = (AppWebTextSettings)other;
        if (this.defaultFontSize != appWebTextSettings.defaultFontSize) {
            return false;
        }
        if (this.minimumFontSize != appWebTextSettings.minimumFontSize) {
            return false;
        }
        if (this.textZoom == appWebTextSettings.textZoom) {
            result = true;
        }
        return result;
    }

    public final int hashCode() {
        // Starts from Integer.hashCode(defaultFontSize) * 31, passes that with minimumFontSize and
        // 31 to the helper, then adds Integer.hashCode(textZoom); equal instances therefore always
        // hash alike.
        return Integer.hashCode(this.textZoom) + androidx.compose.foundation.b.c(this.minimumFontSize, Integer.hashCode(this.defaultFontSize) * 31, 31);
    }

    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("AppWebTextSettings(defaultFontSize=");
        stringBuilder.append(this.defaultFontSize);
        stringBuilder.append(", minimumFontSize=");
        stringBuilder.append(this.minimumFontSize);
        stringBuilder.append(", textZoom=");
        return androidx.compose.foundation.b.r(this.textZoom, stringBuilder, ")");
    }
}
