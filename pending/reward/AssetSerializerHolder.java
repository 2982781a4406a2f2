/*
 * Returns the shared FreeMembershipActivityDto serializer object for kotlinx.serialization use.
 */
package reward;

import kotlinx.serialization.KSerializer;

public final class AssetSerializerHolder {
    public final KSerializer<FreeMembershipActivityDto> serializer() {
        return FreeMembershipActivityDtoSerializer.INSTANCE;
    }
}
