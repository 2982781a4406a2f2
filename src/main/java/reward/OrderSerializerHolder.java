/*
 * Returns the shared RewardAdOrderRequestDto serializer object for kotlinx.serialization use.
 */
package reward;

import kotlinx.serialization.KSerializer;

public final class OrderSerializerHolder {
    public final KSerializer<RewardAdOrderRequestDto> serializer() {
        return RewardAdOrderRequestDtoSerializer.INSTANCE;
    }
}
