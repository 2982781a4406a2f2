/*
 * Hands out the static SubscriptionStatusResponseDtoSerializer.INSTANCE as a KSerializer.
 */
package app.remote;

import kotlinx.serialization.KSerializer;

public final class SerializerProvider8 {
    public final KSerializer serializer() {
        return SubscriptionStatusResponseDtoSerializer.INSTANCE;
    }
}
