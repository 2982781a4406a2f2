package app.ui3;

/**
 * Supplies this type's serializer through its companion instance.
 */
public final class VoiceReadingResponseDto {
    public final Q3.b serializer() {
        return VoiceReadingResponseDtoCompanion.INSTANCE;
    }
}
