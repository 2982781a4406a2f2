/*
 * Hands out the static OneClickLoginRequestDtoSerializer.INSTANCE as a KSerializer.
 */
package app.remote;

import kotlinx.serialization.KSerializer;

public final class SerializerProvider13 {
    public final KSerializer serializer() {
        return OneClickLoginRequestDtoSerializer.INSTANCE;
    }
}
