package speech

/** Where a Xunfei TTS session failed: the handshake, the vendor's code, the frames, or the connection. */
enum class TtsPhase { HANDSHAKE, VENDOR, PROTOCOL, TRANSPORT }
