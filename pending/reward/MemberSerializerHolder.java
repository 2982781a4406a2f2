/*
 * Returns the shared RewardNicknameUpdateRequestDto serializer object for kotlinx.serialization
 * use.
 */
package reward;

import kotlinx.serialization.KSerializer;

public final class MemberSerializerHolder {
    public final KSerializer<RewardNicknameUpdateRequestDto> serializer() {
        return RewardNicknameUpdateRequestDtoSerializer.INSTANCE;
    }
}
