/*
 * Returns the shared RewardAdClaimRequestDto serializer object for kotlinx.serialization use.
 */
package reward;

import kotlinx.serialization.KSerializer;

public final class RewardAssetsSerializerHolder {
    public final KSerializer<RewardAdClaimRequestDto> serializer() {
        return RewardAdClaimRequestDtoSerializer.INSTANCE;
    }
}
