package listener

/** Hands the Tencent SDK's result and state callbacks on to the session's [listener]. */
internal class TencentListenerAdapter(val listener: Any)
