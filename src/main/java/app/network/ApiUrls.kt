/*
 * Normalizes a base URL: trims it, rejects empty input, appends a trailing slash, parses it with
 * OkHttp and requires HTTPS, throwing IllegalArgumentException otherwise, then returns OkHttp's
 * canonical string.
 */
package app.network

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object ApiUrls {
    fun normalizeBaseUrl(baseUrl: String): String {
        val trimmed = baseUrl.trim()
        require(trimmed.isNotEmpty()) { "baseUrl must not be empty." }
        val canonicalBase = if (trimmed.endsWith("/")) trimmed else "$trimmed/"
        val httpUrl = canonicalBase.toHttpUrlOrNull() ?: throw IllegalArgumentException("Invalid baseUrl: $baseUrl")
        require(httpUrl.isHttps) { "baseUrl must use HTTPS." }
        return httpUrl.toString()
    }
}
