/*
 * Hands out the static AuthResponseSerializer.instance as a KSerializer.
 */
package app.remote;

import kotlinx.serialization.KSerializer;

public final class SerializerProvider0 {
    public final KSerializer serializer() {
        return AuthResponseSerializer.instance;
    }
}
