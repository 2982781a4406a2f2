/*
 * Function object that passes each message to AdSdkUtils.logAdDiagnostic.
 */
package app.ads

internal object LogAdDiagnosticRef2 : (String) -> Unit {
    override fun invoke(message: String) {
        AdSdkUtils.logAdDiagnostic(message)
    }
}
