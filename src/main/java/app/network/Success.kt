/*
 * ApiResult variant holding an untyped payload with message, timestamp and error code.
 */
package app.network

data class Success(val data: Any?, val message: String, val timestamp: Long, val errorCode: String?) : ApiResult
