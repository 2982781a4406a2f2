package voice

/** The speech-recognition services a voice credential can be for. */
enum class VoiceProvider { ALIYUN_ASR, ALIYUN_NUI_ASR, TENCENT_ASR, XFYUN_IAT }
