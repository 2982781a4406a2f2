/*
 * Returns the shared AiTrialStatusDtoSerializer as the KSerializer for AiTrialStatusDto.
 */
package app.remote;

import kotlinx.serialization.KSerializer;

public final class AiTrialStatusDtoCompanion {
    public final KSerializer<AiTrialStatusDto> serializer() {
        return AiTrialStatusDtoSerializer.INSTANCE;
    }
}
