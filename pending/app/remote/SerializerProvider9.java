/*
 * Hands out the static MessageResponseDtoSerializer.INSTANCE as a KSerializer.
 */
package app.remote;

import kotlinx.serialization.KSerializer;

public final class SerializerProvider9 {
    public final KSerializer serializer() {
        return MessageResponseDtoSerializer.INSTANCE;
    }
}
