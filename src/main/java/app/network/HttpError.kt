/*
 * ApiResult variant pairing status code and throwable with optional response fields.
 */
package app.network

data class HttpError(val code: Int, val message: String, val throwable: Throwable, val apiCode: Int?, val timestamp: Long?, val errorCode: String?) : ApiResult
