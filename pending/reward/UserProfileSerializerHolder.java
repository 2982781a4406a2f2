/*
 * Returns the shared RewardConfigDto serializer object for kotlinx.serialization.
 */
package reward;

import kotlinx.serialization.KSerializer;

public final class UserProfileSerializerHolder {
    public final KSerializer<RewardConfigDto> serializer() {
        return RewardConfigDtoSerializer.INSTANCE;
    }
}
