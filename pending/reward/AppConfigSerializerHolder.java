/*
 * Returns the shared RewardAdOrderDto serializer object for kotlinx.serialization.
 */
package reward;

import kotlinx.serialization.KSerializer;

public final class AppConfigSerializerHolder {
    public final KSerializer<RewardAdOrderDto> serializer() {
        return RewardAdOrderDtoSerializer.INSTANCE;
    }
}
