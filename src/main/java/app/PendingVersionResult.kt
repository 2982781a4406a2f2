package app

/** Asks the voice-reading runner to drop what it holds, after the privacy agreement is withdrawn. */
object PendingVersionResult : VoiceReadingCommand
