/*
 * Wraps a RequestBody and forwards its content type, length and bytes unchanged, but always
 * reports itself as one-shot.
 */
package app.network

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink

/**
 * 代理 [RequestBody]：内容、类型与长度都取自原始请求体，但始终声明为一次性。
 */
class OneShotRequestBody(
    private val delegate: RequestBody,
) : RequestBody() {

    override fun contentType(): MediaType? = delegate.contentType()

    override fun contentLength(): Long = delegate.contentLength()

    /**
     * Tells OkHttp the body may be written only once.
     */
    override fun isOneShot(): Boolean = true

    override fun writeTo(sink: BufferedSink) {
        delegate.writeTo(sink)
    }
}
