/*
 * Supplies a new random UUID on each call, usable wherever a () -> UUID is expected.
 */
package speech

import java.util.UUID

internal object UuidGenerator : () -> UUID {
    override fun invoke(): UUID = UUID.randomUUID()
}
