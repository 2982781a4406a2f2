package tencent

/** Holds the Tencent SDK client a session's start goes through. */
internal class AsrHandle(val target: Any)
