/*
 * An IllegalArgumentException that carries a SkinErrorCode, which defaults to INVALID_PACKAGE.
 */
package app.skin

class SkinException(
    message: String,
    val reason: SkinErrorCode = SkinErrorCode.INVALID_PACKAGE,
) : IllegalArgumentException(message)
