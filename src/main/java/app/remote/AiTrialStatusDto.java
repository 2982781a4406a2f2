/*
 * Holds a single boolean, active, and compares and hashes by that field alone. The constructor
 * takes a bit mask of the fields present: bit 0 must be set, or it throws a missing-field
 * exception built from the serializer's descriptor. For example seen 0 throws, while seen 1 or 3
 * stores active.
 */
package app.remote;

import kotlinx.serialization.internal.PluginExceptionsKt;

public final class AiTrialStatusDto {
    public final boolean active;
    public static final AiTrialStatusDtoCompanion Companion = new AiTrialStatusDtoCompanion();

    @Override
    public final boolean equals(Object of) {
        if (this != of) {
            if (of instanceof AiTrialStatusDto) {
                AiTrialStatusDto other = (AiTrialStatusDto) of;
                if (this.active != other.active)
                    return false;
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Boolean.hashCode(this.active);
    }

    @Override
    public final String toString() {
        return "AiTrialStatusDto(active=" + this.active + ")";
    }

    public AiTrialStatusDto(int seen, boolean active) {
        if (1 != (seen & 1)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 1, AiTrialStatusDtoSerializer.INSTANCE.getDescriptor());
            // Not reached when the call above throws; it makes this branch end in a throw.
            throw null;
        } else {
            this.active = active;
        }
    }
}
