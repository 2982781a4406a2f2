/*
 * Returns the shared RewardAssetsDto serializer object for kotlinx.serialization.
 */
package reward;

import kotlinx.serialization.KSerializer;

public final class RewardOrderSerializerHolder {
    public final KSerializer<RewardAssetsDto> serializer() {
        return RewardAssetsDtoSerializer.INSTANCE;
    }
}
