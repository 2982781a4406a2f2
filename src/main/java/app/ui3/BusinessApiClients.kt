package app.ui3

import android.content.Context
import app.config2.RemoteConfigHolder
import app.network.ApiUrls
import app.network.AuthInterceptor
import app.network.ClientHeaderNames
import app.network.DeviceHeaders
import app.network.ExtraHeadersInterceptor
import app.network.OneShotBodyInterceptor
import app.network.ValmetiaNetwork
import app.network.ValueThunk
import app.session.Dispatchers
import java.util.Collections
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * Builds the business API's clients for the base URL (DeferredAction3 kind 11): the device headers
 * and the bearer token go only to that host; the restricted client never retries or redirects.
 * Returns the business API's ready state for the caller to publish.
 */
fun installBusinessClients(app: Context, valmetiaBaseUrl: String): RemoteConfigHolder {
    val headersSnapshot: Map<String, String> = DeviceHeaders.buildDeviceHeaders(app, true)
    // Copied into an unmodifiable map so later changes to the snapshot do not reach the
    // clients.
    val headers: Map<String, String> =
            Collections.unmodifiableMap(LinkedHashMap(headersSnapshot))
    val authAction: () -> String = { Dispatchers.placeholder }
    val normalizedBaseUrl: String = ApiUrls.normalizeBaseUrl(valmetiaBaseUrl)
    val platformHeader: String = headers["X-Device-Platform"].orEmpty()
    // Platform and channel headers are required; a blank value throws IllegalArgumentException
    // before any client is built.
    require(!platformHeader.isBlank()) {
        "X-Device-Platform must not be blank."
    }
    require(
            !headers["X-Channel"].orEmpty().isBlank()
    ) { "X-Channel must not be blank." }
    val parsedBaseUrl: HttpUrl = normalizedBaseUrl.toHttpUrl()
    val baseUrlHost: String = parsedBaseUrl.host + ":" + parsedBaseUrl.port
    val okHttpBuilder: OkHttpClient.Builder = OkHttpClient.Builder()
    val timeoutClient: OkHttpClient.Builder = okHttpBuilder
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
    val appHostProvider: ValueThunk = ValueThunk(baseUrlHost, 0)
    val headerLookup: () -> Any? = { headers }
    val headerInterceptor: ExtraHeadersInterceptor =
            ExtraHeadersInterceptor(appHostProvider, headerLookup)
    // Headers run as a network interceptor, once per network request including redirects; auth
    // runs as an application interceptor, once per call.
    val headerClient: OkHttpClient =
            timeoutClient.addNetworkInterceptor(headerInterceptor)
                    .addInterceptor(AuthInterceptor(ValueThunk(baseUrlHost, 0), authAction))
                    .build()

    // Client without retries or redirects for the restricted API
    val builder: Retrofit.Builder = Retrofit.Builder()
    builder.baseUrl(normalizedBaseUrl)
    // newBuilder keeps the header client's interceptors and timeouts and shares its connection
    // pool.
    val safeClientBuilder: OkHttpClient.Builder = headerClient.newBuilder()
    val safeClient: OkHttpClient = safeClientBuilder.retryOnConnectionFailure(false)
            .followRedirects(false)
            .followSslRedirects(false)
            .addInterceptor(OneShotBodyInterceptor)
            .build()
    builder.client(safeClient)
    val restrictedJson = ValmetiaNetwork.json
    builder.addConverterFactory(restrictedJson.asConverterFactory("application/json".toMediaType()))
    val safeRetrofit: Retrofit = builder.build()

    val plainBuilder: Retrofit.Builder = Retrofit.Builder()
    plainBuilder.baseUrl(normalizedBaseUrl)
    plainBuilder.client(headerClient)
    plainBuilder.addConverterFactory(restrictedJson.asConverterFactory("application/json".toMediaType()))
    val plainRetrofit: Retrofit = plainBuilder.build()

    // The restricted client becomes the main client; configFlow is reset and clientFlow gets
    // the plain client with default retry and redirects.
    ValmetiaNetwork.client = safeRetrofit
    ValmetiaNetwork.configFlow.value = null
    ValmetiaNetwork.clientFlow.value = plainRetrofit

    require(!valmetiaBaseUrl.isBlank()) { "businessApiBaseUrl must not be blank." }
    // Header names must equal the supported set exactly; a missing or extra name throws.
    require(headers.keys == ClientHeaderNames.HEADER_NAMES.toSet()) {
        "Business API headers must match the supported header contract."
    }
    val businessHeaders: Map<String, String> =
            Collections.unmodifiableMap(LinkedHashMap(headers))
    // The business store gets the raw base URL, not the normalized one, with its own
    // unmodifiable header copy.
    return RemoteConfigHolder(valmetiaBaseUrl, businessHeaders)

}
