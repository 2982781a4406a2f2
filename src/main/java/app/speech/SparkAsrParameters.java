/*
 * Value object holding the accent for a speech recognition request; equality and hashing depend on
 * the accent alone.
 */
package app.speech;

public final class SparkAsrParameters {
    public final String accent;

    public SparkAsrParameters(String accent) {
        this.accent = accent;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SparkAsrParameters)) {
            return false;
        }
        SparkAsrParameters sparkAsrParameters = (SparkAsrParameters) obj;
        return this.accent.equals(sparkAsrParameters.accent);
    }

    @Override
    public final int hashCode() {
        // Consistent with equals, since only accent feeds the hash.
        return (this.accent.hashCode() - 321946264) * 31 + 3656069;
    }

    @Override
    public final String toString() {
        // The printed form also shows fixed language, domain and dynamic correction settings that
        // are not fields.
        StringBuilder sb = new StringBuilder("SparkXunfeiAsrParameters(language=zh_cn, domain=slm, accent=");
        sb.append(this.accent);
        sb.append(", dynamicCorrection=wpgs)");
        return sb.toString();
    }
}
