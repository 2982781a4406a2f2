package app.settings.backup

data class HandwritingAdaptationSettings(
    val automatic: Boolean,
    val manualLevel: Int,
    val legacyRecognitionMs: Int?,
) {
    // Bit 1 of defaults turns automatic mode on, bit 4 drops the legacy value.
    constructor(
        legacyRecognitionMs: Int?,
        defaults: Int,
    ) : this(
        automatic = (defaults and 1) != 0,
        manualLevel = 3,
        legacyRecognitionMs = if ((defaults and 4) != 0) null else legacyRecognitionMs,
    )
}
