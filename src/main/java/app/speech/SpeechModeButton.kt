package app.speech

import android.content.Context

/** The Tencent lane's engine, as EngineProvider names it: the Tencent AAI session over its client. */
internal typealias SpeechModeButton = TencentAsrSession

/** What the Tencent lane's client is built from. */
class FeedbackTimer(val context: Context, val credentials: TencentCredentials, val support: TencentClientSupport)

class TencentClientSupport
