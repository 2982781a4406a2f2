/*
 * Lazily builds shared network objects, each created on first access: one OkHttpClient with fixed
 * timeouts and ApiService instances built from ValmetiaNetwork's default or single-attempt client.
 * It also supplies a clock in whole epoch seconds.
 */
package app.config2

import java.util.concurrent.TimeUnit

import app.network.ValmetiaNetwork
import app.remote.ApiService

import okhttp3.OkHttpClient

object ServiceFactory {
    /**
     * Connect waits up to 5 s, read up to 8 s, and a whole call is capped at 20 s.
     */
    val httpClient: OkHttpClient by lazy {
        val unit = TimeUnit.MILLISECONDS
        OkHttpClient.Builder()
            .connectTimeout(5000L, unit)
            .readTimeout(8000L, unit)
            .callTimeout(20L, TimeUnit.SECONDS)
            .build()
    }

    val apiService: ApiService by lazy {
        ValmetiaNetwork.requireClient().create(ApiService::class.java)
    }

    /**
     * Same interface as apiService, but on the single-attempt client.
     */
    val remoteApi: ApiService by lazy {
        ValmetiaNetwork.createSingleAttempt().create(ApiService::class.java)
    }

    // 同一接口，但走默认的 Retrofit 实例
    val defaultRemoteApi: ApiService by lazy {
        ValmetiaNetwork.requireClient().create(ApiService::class.java)
    }

    /** A service on the restricted client (no retry, no redirects), as AuthRepository's calls need. */
    fun <T> create(service: Class<T>): T = ValmetiaNetwork.createSingleAttempt().create(service)

    // 当前时间（秒）
    val currentEpochSeconds: () -> Long = { System.currentTimeMillis() / 1000 }
}
