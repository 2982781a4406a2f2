/*
 * Builds an ApiResponse serializer from the serializer for payload type T.
 */
package app.network

object ApiResponseCompanion {
    fun <T> serializer(typeSerial0: kotlinx.serialization.KSerializer<T>): kotlinx.serialization.KSerializer<ApiResponse<T>> =
        ApiResponseSerializer(typeSerial0)
}
