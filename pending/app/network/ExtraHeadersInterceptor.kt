package app.network

import app.dispatch.DispatchingThunk

class ExtraHeadersInterceptor(
    val authConfig: ValueThunk,
    val headerSource: DispatchingThunk
) : okhttp3.Interceptor {
    override fun intercept(chain: okhttp3.Interceptor.Chain): okhttp3.Response {
        val t = chain.request()
        val hk = t.url.host + ":" + t.url.port
        val bt = authConfig.value.trim()
        // Extra headers go only to the configured host:port. header() replaces any existing value
        // with the same name.
        if (hk != bt) return chain.proceed(t)
        val b = t.newBuilder()
        headerSource.payload.forEach { (k, x) -> b.header(k, x) }
        return chain.proceed(b.build())
    }
}
