/*
 * Forwards non-null Long values to the handler and ignores null ones.
 */
package app.ui3

class LongValueCollector(val action: LongValueHandler) {
    suspend fun collect(value: Long?) {
        if (value != null) {
            action(value)
        }
    }
}
