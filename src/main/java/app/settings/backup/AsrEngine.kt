package app.settings.backup

/** The speech-recognition vendor the user prefers. */
enum class AsrEngine { XUNFEI_ASR, XUNFEI_RTASR, TENCENT_ASR, ALIYUN_NUI_ASR }
