/*
 * Companion that supplies ResponseModelSerializer's single instance as the KSerializer.
 */
package app.variation;

import kotlinx.serialization.KSerializer;

public final class ModelCompanion {
    public final KSerializer serializer() {
        return ResponseModelSerializer.INSTANCE;
    }
}
