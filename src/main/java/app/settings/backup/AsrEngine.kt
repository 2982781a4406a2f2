/*
 * Speech-recognition engine choices kept among the backed-up settings.
 */
package app.settings.backup

enum class AsrEngine { XUNFEI_ASR, XUNFEI_RTASR, TENCENT_ASR, ALIYUN_NUI_ASR }
