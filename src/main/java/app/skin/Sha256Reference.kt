/*
 * Wraps sha256 as a (File) -> String function object that can be passed as a value.
 */
package app.skin

import java.io.File

internal object Sha256Reference : (File) -> String {
    override fun invoke(file: File): String = sha256(file)
}
