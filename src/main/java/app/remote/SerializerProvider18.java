/*
 * Hands out the static TutorialVideoDtoSerializer.INSTANCE as a KSerializer.
 */
package app.remote;

import kotlinx.serialization.KSerializer;

public final class SerializerProvider18 {
    public final KSerializer serializer() {
        return TutorialVideoDtoSerializer.INSTANCE;
    }
}
