package app.speech

/** The speech-recognition vendor lanes a server-issued voice configuration can pick. */
enum class InputMode2 { XUNFEI_ASR, XUNFEI_RTASR, TENCENT_ASR, ALIYUN_ASR, ALIYUN_NUI_ASR }
