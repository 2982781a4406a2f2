/*
 * Hands out the static OcrUploadUrlResponseDtoSerializer.INSTANCE as a KSerializer.
 */
package app.remote;

import kotlinx.serialization.KSerializer;

public final class SerializerProvider10 {
    public final KSerializer serializer() {
        return OcrUploadUrlResponseDtoSerializer.INSTANCE;
    }
}
