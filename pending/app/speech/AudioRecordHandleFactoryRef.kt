/*
 * Wraps construction of a new TencentPcmSource in a reusable, shared function object.
 */
package app.speech

/**
 * 引用类：将 [TencentPcmSource] 构造器包装为函数引用。
 */
internal class AudioRecordHandleFactoryRef : () -> TencentPcmSource {
    override operator fun invoke(): TencentPcmSource = TencentPcmSource()

    companion object {
        val instance = AudioRecordHandleFactoryRef()
    }
}
