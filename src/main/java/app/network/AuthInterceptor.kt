/*
 * Decides per request whether Authorization is sent: a skip marker set to true removes it,
 * requests whose host:port differs from the configured value lose it, and matching requests
 * lacking it gain a Bearer token.
 */
package app.network

class AuthInterceptor(
    val authConfig: ValueThunk,
    val tokenProvider: () -> String
) : okhttp3.Interceptor {
    override fun intercept(chain: okhttp3.Interceptor.Chain): okhttp3.Response {
        var request = chain.request()
        val baseHost = authConfig.value.orEmpty()
        val token = tokenProvider()
        val skipMarker = request.header("X-Valmetia-Skip-Authorization")
        // The marker is stripped whatever its value; only "true", in any case, skips
        // authorization.
        if (skipMarker != null) request = request.newBuilder().removeHeader("X-Valmetia-Skip-Authorization").build()
        if (skipMarker != null && skipMarker.equals("true", ignoreCase = true)) {
            val r = request.newBuilder().removeHeader("Authorization").build()
            return chain.proceed(r)
        }
        val configuredHost = baseHost.trim()
        // The port is always included, so an https URL without an explicit port compares as
        // host:443 and the configured value must carry that port.
        val requestHost = request.url.host + ":" + request.url.port
        if (configuredHost.isEmpty() || requestHost != configuredHost) { if (request.header("Authorization") != null) request = request.newBuilder().removeHeader("Authorization").build(); return chain.proceed(request) }
        if (request.header("Authorization").isNullOrBlank() && token.trim().isNotEmpty()) {
            val rq = request.newBuilder().header("Authorization", "Bearer ${token.trim()}").build()
            return chain.proceed(rq)
        }
        return chain.proceed(request)
    }
}
