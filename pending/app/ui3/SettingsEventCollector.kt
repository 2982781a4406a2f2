/*
 * Reacts to flow emissions in one of three ways chosen at construction. It can apply config
 * defaults and cache legal agreement entries once remote parameters are loaded. It can republish
 * the keyboard runtime. Or it can sync the voice runtime's source list with the latest voice
 * configuration. Source changes are made while holding the runtime's monitor, and the engine
 * client hears of them through posts to its handle rather than direct calls.
 */
package app.ui3

import app.config2.AgreementRepository
import app.config2.toLegalAgreementSources
import app.nordevex.NordeVexManager
import app.nordevex.NordeVexState
import app.util.singleItemList
import app.voice.buildSourceList
import com.valmetia.newime.app.ValmetiaNewApplication
import kotlinx.coroutines.flow.FlowCollector

class SettingsEventCollector(
    private val application: ValmetiaNewApplication,
    private val kind: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // kind selects the expected emission: 0 takes NordeVexState, 1 ignores the value, any
        // other kind takes voice config states.
        when (kind) {
            0 -> {
                val state = value as NordeVexState
                // States whose parameters are not yet loaded are dropped, so defaults and
                // agreements are read only from a loaded feature set.
                if (!state.parametersLoaded) return
                application.applyConfigDefaults()
                // 缓存远程配置中的法务协议条目
                AgreementRepository.pending = NordeVexManager.getFeatureJson("IME_LEGAL_AGREEMENTS").orEmpty().toLegalAgreementSources()
            }
            1 -> application.keyboardRuntimeLazy.value.publish()
            else -> when (value) {
                is VoiceConfigReadyState -> {
                    val source = readySpeakerSourceOrNull(value.config)
                    // When no speaker source comes back from the config, the runtime is reset
                    // instead of being given a list.
                    if (source == null) {
                        application.voiceRuntime.reset()
                    } else {
                        val runtime = application.voiceRuntime
                        val sources = singleItemList(source)
                        // Holding the runtime's lock keeps the compare-and-assign of sources
                        // atomic against other blocks synchronized on it, such as the transient
                        // branch below.
                        synchronized(runtime) {
                            val updated = buildSourceList(sources)
                            // An equal list skips both the assignment and the engine post, so a
                            // repeated identical config causes no engine work.
                            if (updated != runtime.sources) {
                                runtime.sources = updated
                                // 仅在引擎已连接时推送新的来源列表
                                if (runtime.connectionState.connected) {
                                    val client = runtime.engineHandle.client
                                    // The captured list is applied on the client's handler thread,
                                    // not on the collecting coroutine.
                                    client.handle.post { client.applySources(updated) }
                                }
                            }
                        }
                    }
                }
                is VoiceConfigTransientUnavailable -> {
                    val runtime = application.voiceRuntime
                    synchronized(runtime) {
                        // Instead of calling reset, this branch empties the sources and tells the
                        // client to clear them, without the connection check used in the ready
                        // branch.
                        runtime.sources = emptyList()
                        val client = runtime.engineHandle.client
                        client.handle.post { client.clearSources() }
                    }
                }
                // Missing or unavailable config resets the voice runtime; an emission of any other
                // type throws.
                VoiceConfigMissingState,
                VoiceConfigUnavailableState -> application.voiceRuntime.reset()
                else -> throw G3.t()
            }
        }
    }
}
