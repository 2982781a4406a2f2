/*
 * Adds headerSource entries to requests whose host:port equals the trimmed configured value; each
 * entry replaces any same-named header, while other hosts pass unchanged and headerSource is not
 * called.
 */
package app.network

class ExtraHeadersInterceptor(
    val authConfig: ValueThunk,
    val headerSource: () -> Any?
) : okhttp3.Interceptor {
    override fun intercept(chain: okhttp3.Interceptor.Chain): okhttp3.Response {
        val t = chain.request()
        val hk = t.url.host + ":" + t.url.port
        val bt = authConfig.value.orEmpty().trim()
        if (hk != bt) return chain.proceed(t)
        val b = t.newBuilder()
        (headerSource() as Map<*, *>).forEach { (k, x) -> b.header(k as String, x as String) }
        return chain.proceed(b.build())
    }
}
