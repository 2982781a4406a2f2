/*
 * Hands out the static TutorialBannerDtoSerializer.INSTANCE as a KSerializer.
 */
package app.remote;

import kotlinx.serialization.KSerializer;

public final class SerializerProvider12 {
    public final KSerializer serializer() {
        return TutorialBannerDtoSerializer.INSTANCE;
    }
}
