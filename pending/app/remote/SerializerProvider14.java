/*
 * Hands out the static CommonPhraseDtoSerializer.instance as a KSerializer.
 */
package app.remote;

import kotlinx.serialization.KSerializer;

public final class SerializerProvider14 {
    public final KSerializer serializer() {
        return CommonPhraseDtoSerializer.instance;
    }
}
