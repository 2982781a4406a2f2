/*
 * Supplies replaceable UI strings through a composition-local map that defaults to empty.
 */
@file:JvmName("AppCopyKt")

package app.ui2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

@JvmField
val LocalAppCopy: ProvidableCompositionLocal<Map<String, String>> = staticCompositionLocalOf { emptyMap() }

@Composable
fun appCopy(key: String, fallback: String): String {
    // Missing or blank entries use the fallback, so {"title" to " "} returns fallback.
    return LocalAppCopy.current[key]?.takeIf { it.isNotBlank() } ?: fallback
}
