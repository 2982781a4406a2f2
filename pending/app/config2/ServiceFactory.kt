package app.config2

import java.util.concurrent.TimeUnit

import app.network.NetworkClient
import app.remote.ApiService
import app.remote.RemoteApi

import okhttp3.OkHttpClient

object ServiceFactory {
    /**
     * Built on first access. Connect times out after 5 s and reads after 8 s, and the whole call
     * is capped at 20 s.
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
        NetworkClient.defaultRetrofit().create(ApiService::class.java)
    }

    val remoteApi: RemoteApi by lazy {
        NetworkClient.alternateRetrofit().create(RemoteApi::class.java)
    }

    // 同一接口，但走默认的 Retrofit 实例
    val defaultRemoteApi: RemoteApi by lazy {
        NetworkClient.defaultRetrofit().create(RemoteApi::class.java)
    }

    // 当前时间（秒）
    val currentEpochSeconds: () -> Long = { System.currentTimeMillis() / 1000 }
}
