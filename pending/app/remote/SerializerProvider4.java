/*
 * Hands out the static SmsSendRequestDtoSerializer.INSTANCE as a KSerializer.
 */
package app.remote;

import kotlinx.serialization.KSerializer;

public final class SerializerProvider4 {
    public final KSerializer serializer() {
        return SmsSendRequestDtoSerializer.INSTANCE;
    }
}
