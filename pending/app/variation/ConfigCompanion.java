/*
 * Companion that supplies ConfigSerializer's single instance as the KSerializer.
 */
package app.variation;

import kotlinx.serialization.KSerializer;

public final class ConfigCompanion {
    public final KSerializer serializer() {
        return ConfigSerializer.INSTANCE;
    }
}
