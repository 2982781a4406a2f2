package app.remote;

import app.serialization.BackupFormatException;

public final class AiTrialStatusDtoCompanion {
    /**
     * Hands out the AiTrialStatusDtoSerializer instance for the owning type.
     */
    public final BackupFormatException serializer() {
        return AiTrialStatusDtoSerializer.INSTANCE;
    }
}
