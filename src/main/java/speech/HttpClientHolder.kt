package speech

import okhttp3.OkHttpClient

/**
 * Holds a shared OkHttp client.
 */
class HttpClientHolder(val client: OkHttpClient)
