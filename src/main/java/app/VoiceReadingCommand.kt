package app

/** A request to the voice-reading refresh runner. */
interface VoiceReadingCommand
