/*
 * Marks outgoing OkHttp request bodies as one-shot by wrapping any replayable body in
 * OneShotRequestBody. Requests with no body, or a body already one-shot, go through unchanged.
 */
package app.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * OkHttp 拦截器：把非一次性（`isOneShot() == false`）的请求体包装成
 * [OneShotRequestBody]，将其声明为一次性；没有请求体或本身已是一次性时原样放行。
 */
object OneShotBodyInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val body = request.body ?: return chain.proceed(request)
        if (body.isOneShot()) return chain.proceed(request)

        // Only the body is swapped; newBuilder keeps the method, URL and headers.
        val replayable = OneShotRequestBody(body)
        val wrapped = request.newBuilder()
            .method(request.method, replayable)
            .build()
        return chain.proceed(wrapped)
    }
}
