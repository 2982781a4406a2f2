/*
 * Hands out the static RefreshTokenRequestDtoSerializer.instance as a KSerializer.
 */
package app.remote;

import kotlinx.serialization.KSerializer;

public final class SerializerProvider15 {
    public final KSerializer serializer() {
        return RefreshTokenRequestDtoSerializer.instance;
    }
}
