/*
 * Wraps an OkHttpClient so it can be passed wherever a ServiceMarker is expected.
 */
package speech

import okhttp3.OkHttpClient

class HttpClientSource(val client: OkHttpClient) : ServiceMarker
