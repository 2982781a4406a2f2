package app.speech

/** The vendor engine a [XunfeiRecognizer] drives: it takes the listener, starts, takes PCM frames, stops, and closes. */
internal interface Engine : AutoCloseable {
    fun attach(listener: XunfeiEngineListener)

    /** 0 once started, the vendor's error code otherwise. */
    fun startEngine(request: RecognitionRequest, tag: String): Int

    fun write(frame: ByteArray): Int

    fun stopEngine(reason: StopReason): Int
}

/** Why an engine is stopped: the audio ended (SOURCE_EVENT), the session was stopped, or it is aborted here. */
internal enum class StopReason { SOURCE_EVENT, EXECUTION_STOP, LOCAL_ABORT }
