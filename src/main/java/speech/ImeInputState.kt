package speech

/** One parsed frame of the cloud TTS socket: its event, an error code (error frames) and the audio it carries. */
internal class ImeInputState(val event: Int, val errorCode: Int? = null, val audio: ByteArray = ByteArray(0))
