package app.skin

/** Why a skin package was refused. */
enum class SkinErrorCode {
    INVALID_PACKAGE,
    UNSUPPORTED_APP_VERSION,
    UNSUPPORTED_API_VERSION,
}
