/*
 * Hands out the static SkinCache.instance field as a KSerializer.
 */
package app.remote;

import kotlinx.serialization.KSerializer;

public final class SerializerProvider5 {
    public final KSerializer serializer() {
        return SkinCache.instance;
    }
}
