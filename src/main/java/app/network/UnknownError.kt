/*
 * ApiResult variant that carries only the throwable it was created with.
 */
package app.network

data class UnknownError(val throwable: Throwable) : ApiResult
