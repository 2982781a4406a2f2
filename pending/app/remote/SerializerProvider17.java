/*
 * Hands out the static CommonPhraseGroupDtoSerializer.INSTANCE as a KSerializer.
 */
package app.remote;

import kotlinx.serialization.KSerializer;

public final class SerializerProvider17 {
    public final KSerializer serializer() {
        return CommonPhraseGroupDtoSerializer.INSTANCE;
    }
}
