/*
 * Response envelope with status code, message, optional payload, timestamp and error code, each
 * with a default.
 */
package app.network

import kotlinx.serialization.Serializable

@Serializable
data class ApiResponse<T>(
    val code: Int = 0,
    val message: String = "",
    val data: T? = null,
    val timestamp: Long = 0,
    val errorCode: String? = null
)
