/*
 * Hands out the static MemberVideoMaterialDtoSerializer.instance as a KSerializer.
 */
package app.remote;

import kotlinx.serialization.KSerializer;

public final class SerializerProvider6 {
    public final KSerializer serializer() {
        return MemberVideoMaterialDtoSerializer.instance;
    }
}
