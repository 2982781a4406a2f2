/*
 * Immutable holder for four tuning values: two refresh intervals and a wait time in milliseconds,
 * plus a voice recording duration in seconds. Equality, hashing and text output all compare or
 * print the four fields in one fixed order.
 */
package app.config2;

public final class RuntimeTuning {

    public final long nordeVexRefreshIntervalMs;

    public final long paymentConfigRefreshIntervalMs;

    public final int voiceRecordingDurationSeconds;

    public final long memberRuleWaitMillis;

    /**
     * The voice recording duration is the first parameter, even though its field is third, so
     * positional calls must follow this parameter order and not the field order.
     */
    public RuntimeTuning(int voiceRecordingDurationSeconds, long nordeVexRefreshIntervalMs, long paymentConfigRefreshIntervalMs, long memberRuleWaitMillis) {
        this.nordeVexRefreshIntervalMs = nordeVexRefreshIntervalMs;
        this.paymentConfigRefreshIntervalMs = paymentConfigRefreshIntervalMs;
        this.voiceRecordingDurationSeconds = voiceRecordingDurationSeconds;
        this.memberRuleWaitMillis = memberRuleWaitMillis;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RuntimeTuning)) {
            return false;
        }
        RuntimeTuning runtimeTuning = (RuntimeTuning) obj;
        // Two instances are equal only when all four fields match exactly.
        return this.nordeVexRefreshIntervalMs == runtimeTuning.nordeVexRefreshIntervalMs && this.paymentConfigRefreshIntervalMs == runtimeTuning.paymentConfigRefreshIntervalMs && this.voiceRecordingDurationSeconds == runtimeTuning.voiceRecordingDurationSeconds && this.memberRuleWaitMillis == runtimeTuning.memberRuleWaitMillis;
    }

    public final int hashCode() {
        // Combines the fields in declaration order with the multiplier 31: ((n * 31 + p) * 31 + v)
        // * 31 + m, where each letter is the hash of one field.
        return (((Long.hashCode(this.nordeVexRefreshIntervalMs) * 31 + Long.hashCode(this.paymentConfigRefreshIntervalMs)) * 31 + Integer.hashCode(this.voiceRecordingDurationSeconds)) * 31) + Long.hashCode(this.memberRuleWaitMillis);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("RuntimeTuning(nordeVexRefreshIntervalMs=");
        sb.append(this.nordeVexRefreshIntervalMs);
        sb.append(", paymentConfigRefreshIntervalMs=");
        sb.append(this.paymentConfigRefreshIntervalMs);
        sb.append(", voiceRecordingDurationSeconds=");
        sb.append(this.voiceRecordingDurationSeconds);
        sb.append(", memberRuleWaitMillis=");
        sb.append(this.memberRuleWaitMillis);
        sb.append(")");
        return sb.toString();
    }
}
