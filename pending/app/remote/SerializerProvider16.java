/*
 * Hands out the static TutorialResponseDtoSerializer.instance as a KSerializer.
 */
package app.remote;

import kotlinx.serialization.KSerializer;

public final class SerializerProvider16 {
    public final KSerializer serializer() {
        return TutorialResponseDtoSerializer.instance;
    }
}
