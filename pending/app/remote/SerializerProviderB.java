/*
 * Hands out the static AgreementUnsignRequestDtoSerializer.instance as a KSerializer.
 */
package app.remote;

import kotlinx.serialization.KSerializer;

public final class SerializerProviderB {
    public final KSerializer serializer() {
        return AgreementUnsignRequestDtoSerializer.instance;
    }
}
