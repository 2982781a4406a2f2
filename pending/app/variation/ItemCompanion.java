/*
 * Companion that supplies ItemSerializer's single instance as the KSerializer.
 */
package app.variation;

import kotlinx.serialization.KSerializer;

public final class ItemCompanion {
    public final KSerializer serializer() {
        return ItemSerializer.INSTANCE;
    }
}
