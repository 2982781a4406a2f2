/*
 * Hands out the static OcrUploadUrlRequestDtoSerializer.instance as a KSerializer.
 */
package app.remote;

import kotlinx.serialization.KSerializer;

public final class SerializerProvider7 {
    public final KSerializer serializer() {
        return OcrUploadUrlRequestDtoSerializer.instance;
    }
}
