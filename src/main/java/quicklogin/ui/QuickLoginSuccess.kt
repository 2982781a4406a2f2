/*
 * Wraps the credential of a successful one-click login as a result.
 */
package quicklogin.ui

internal data class QuickLoginSuccess(
    @JvmField val credential: Credential,
) : YidunQuickLoginResult {
    override fun toString(): String = "Success(credential=$credential)"
}
