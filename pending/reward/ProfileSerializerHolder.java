/*
 * Returns the shared RewardUserProfileDto serializer object for kotlinx.serialization use.
 */
package reward;

import kotlinx.serialization.KSerializer;

public final class ProfileSerializerHolder {
    public final KSerializer<RewardUserProfileDto> serializer() {
        return RewardUserProfileDtoSerializer.INSTANCE;
    }
}
