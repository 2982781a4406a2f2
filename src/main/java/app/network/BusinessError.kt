/*
 * ApiResult variant with status code, message, timestamp and optional error code.
 */
package app.network

data class BusinessError(val code: Int, val message: String, val timestamp: Long, val errorCode: String?) : ApiResult
