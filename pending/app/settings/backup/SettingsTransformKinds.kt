/*
 * Applies a numbered change to the given object. Kinds 11, 13, 16 and 18 set a flag on a V3.h_2
 * and return Unit, while kind 26 returns a new ClosableResource(0).
 */
package app.settings.backup

import app.ui2.ClosableResource
import app.ui2.ResourceRequest

/** SettingsTransform's kinds split out of app/settings/backup/SettingsTransform.kt: V3.h_2 and ResourceRequest exist nowhere. */
internal object SettingsTransformKinds {
    fun invoke(kind: Int, value: Any?): Any? {
        when (kind) {
            11 -> {
                // Kinds 11 and 13 do the same thing. A value of any other type makes the cast
                // throw ClassCastException.
                val builder = value as V3.h_2
                builder.c = false
                return Unit
            }
            13 -> {
                val builder = value as V3.h_2
                builder.c = false
                return Unit
            }
            16 -> {
                val builder = value as V3.h_2
                builder.b = false
                return Unit
            }
            18 -> {
                val builder = value as V3.h_2
                builder.c = true
                return Unit
            }
            26 -> {
                val request = value as ResourceRequest
                // The request is only cast, so its contents do not affect the returned resource.
                return ClosableResource(0)
            }
        }
        // Any other kind leaves value untouched and returns Unit.
        return Unit
    }
}
