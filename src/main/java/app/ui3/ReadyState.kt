/*
 * Voice config state that holds a loaded configuration and prints as Ready(config=...).
 */
package app.ui3

data class ReadyState(val config: VoiceServiceConfig) : VoiceConfigState {
    override fun toString(): String = "Ready(config=$config)"
}
