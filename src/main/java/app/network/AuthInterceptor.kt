package app.network

class AuthInterceptor(
    val authConfig: ValueThunk,
    val tokenProvider: () -> String
) : okhttp3.Interceptor {
    override fun intercept(chain: okhttp3.Interceptor.Chain): okhttp3.Response {
        var t = chain.request()
        val baseHost = authConfig.value.orEmpty()
        val s = tokenProvider()
        val skipS = t.header("X-Valmetia-Skip-Authorization")
        // The skip marker is always stripped before sending, whatever its value. Only "true", in
        // any case, skips auth.
        if (skipS != null) t = t.newBuilder().removeHeader("X-Valmetia-Skip-Authorization").build()
        if (skipS != null && skipS.equals("true", ignoreCase = true)) {
            val r = t.newBuilder().removeHeader("Authorization").build()
            return chain.proceed(r)
        }
        val bh0 = baseHost.trim()
        // OkHttp always reports an explicit port, so the configured value must include it, e.g.
        // host:443.
        val uh = t.url.host + ":" + t.url.port
        // Requests to any other host lose Authorization, so the token is attached only for the
        // configured host.
        if (bh0.isEmpty() || uh != bh0) { if (t.header("Authorization") != null) t = t.newBuilder().removeHeader("Authorization").build(); return chain.proceed(t) }
        // An Authorization header the caller already set wins. A blank token adds nothing.
        if (t.header("Authorization").isNullOrBlank() && s.trim().isNotEmpty()) {
            val rq = t.newBuilder().header("Authorization", "Bearer ${s.trim()}").build()
            return chain.proceed(rq)
        }
        return chain.proceed(t)
    }
}
