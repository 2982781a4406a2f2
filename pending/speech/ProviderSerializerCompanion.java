/*
 * Returns the shared serializer instance for the provider's request body.
 */
package speech;

import kotlinx.serialization.KSerializer;

public final class ProviderSerializerCompanion {
    public final KSerializer serializer() {
        return DoubaoRequestBodySerializer.instance;
    }
}
