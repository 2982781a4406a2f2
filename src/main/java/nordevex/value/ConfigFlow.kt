/*
 * A feature's string value; two are equal exactly when their strings are equal.
 */
package nordevex.value

/** A feature's string value. */
class ConfigFlow(val stringValue: String) : GBValue() {
    override fun equals(other: Any?): Boolean = other is ConfigFlow && other.stringValue == stringValue

    override fun hashCode(): Int = stringValue.hashCode()
}
