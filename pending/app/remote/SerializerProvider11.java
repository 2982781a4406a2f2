/*
 * Hands out the static ClientSessionSerializer.INSTANCE as a KSerializer.
 */
package app.remote;

import kotlinx.serialization.KSerializer;

public final class SerializerProvider11 {
    public final KSerializer serializer() {
        return ClientSessionSerializer.INSTANCE;
    }
}
