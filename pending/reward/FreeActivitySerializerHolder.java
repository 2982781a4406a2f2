/*
 * Returns the shared RewardAdClaimDto serializer object for kotlinx.serialization.
 */
package reward;

import kotlinx.serialization.KSerializer;

public final class FreeActivitySerializerHolder {
    public final KSerializer<RewardAdClaimDto> serializer() {
        return RewardAdClaimDtoSerializer.INSTANCE;
    }
}
