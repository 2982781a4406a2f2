/*
 * Returns the shared serializer instance for the audio parameters.
 */
package speech;

import kotlinx.serialization.KSerializer;

public final class SerializerCompanion {
    public final KSerializer serializer() {
        return DoubaoAudioParamsSerializer.INSTANCE;
    }
}
