package com.valmetia.newime.feature.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.config2.AppConfigRepository
import app.settings.backup.ClipboardLayout
import app.settings.backup.KeyboardPressAnimationLevel
import app.settings.backup.SettingsRepository
import app.settings.backup.SideSymbolEntry
import app.ui.settings.SettingsUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * The settings pages' model: reads the user settings and writes each page's changes through the
 * repository, whose preferences the keyboard reads.
 */
class SettingsViewModel(
    val repository: SettingsRepository,
    voiceInputLanguages: Flow<List<String>> = emptyFlow(),
) : ViewModel() {
    /** The voice input languages come from the remote config. */
    constructor(repository: SettingsRepository, appConfigRepository: AppConfigRepository) :
        this(repository, appConfigRepository.observeVoiceInputLanguages())

    val uiState: StateFlow<SettingsUiState> = repository.settings
        .map { SettingsUiState(it) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, SettingsUiState(repository.settings.value))

    val voiceLanguages: StateFlow<List<String>> =
        voiceInputLanguages.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** The stored size is clamped to 25..100. */
    fun setCandidateTextSize(progress: Int) {
        val size = progress.coerceIn(25, 100)
        if (repository.settings.value.candidateTextSize == size) return
        repository.update({ putInt("candidate_text_size", size) }) { it.copy(candidateTextSize = size) }
    }

    /** Width is clamped to 0..100 and written with the recognition time, clamped to 300..1300 ms. */
    fun setHandwritingStrokeWidth(strokeWidth: Int) {
        val current = repository.settings.value
        val width = strokeWidth.coerceIn(0, 100)
        val recognitionMs = current.handwritingRecognitionMs.coerceIn(300, 1300)
        if (current.handwritingStrokeWidth == width && current.handwritingRecognitionMs == recognitionMs) return
        repository.update({
            putInt("handwriting_stroke_width", width)
            putInt("handwriting_recognition_ms", recognitionMs)
        }) { it.copy(handwritingStrokeWidth = width, handwritingRecognitionMs = recognitionMs) }
    }

    /** Volume is clamped to 0..40 and amplitude to 0..4. */
    fun setKeyboardFeedback(volume: Int, amplitude: Int) {
        val vol = volume.coerceIn(0, 40)
        val amp = amplitude.coerceIn(0, 4)
        repository.update({
            putInt("sound_volume", vol)
            putInt("vibration_amplitude", amp)
        }) { it.copy(soundVolume = vol, vibrationAmplitude = amp) }
    }

    /** The light style is stored as the LIGHT level, the other as HEAVY. */
    fun setKeyboardPressAnimation(enabled: Boolean, lightStyle: Boolean) {
        val level = if (lightStyle) KeyboardPressAnimationLevel.LIGHT else KeyboardPressAnimationLevel.HEAVY
        repository.update({
            putBoolean("keyboard_press_animation_enabled", enabled)
            putString("keyboard_press_animation_level", level.name)
        }) { it.copy(keyboardPressAnimationEnabled = enabled, keyboardPressAnimationLevel = level) }
    }

    /** The clipboard page's values; the repository clamps the limit to 10..110. */
    fun setClipboardSettings(enabled: Boolean, historyLimit: Int, suggestionEnabled: Boolean, layout: ClipboardLayout) =
        repository.setClipboardSettings(enabled, historyLimit, suggestionEnabled, layout)

    fun setClipboardHistoryLimit(historyLimit: Int) = repository.settings.value.let {
        repository.setClipboardSettings(it.clipboardListeningEnabled, historyLimit, it.clipboardSuggestionEnabled, it.clipboardLayout)
    }

    /** The sidebar's switch and symbol lists; each list is stored as "key\tvalue" lines, as the repository reads it. */
    fun setSidebarSymbols(enabled: Boolean, pinyin: List<SideSymbolEntry>, number: List<SideSymbolEntry>) = repository.update({
        putBoolean("sidebar_symbols_enabled", enabled)
        putString("sidebar_pinyin_symbols", pinyin.joinToString("\n") { "${it.symbolKey}\t${it.symbolValue}" })
        putString("sidebar_number_symbols", number.joinToString("\n") { "${it.symbolKey}\t${it.symbolValue}" })
    }) { it.copy(sidebarSymbolsEnabled = enabled, sidebarPinyinSymbols = pinyin, sidebarNumberSymbols = number) }

    /** Stores the read-aloud voice and reports it with the stored rate to [onSpeechChange]. */
    fun setVoiceSpeaker(speaker: String, onSpeechChange: (String, String, Float) -> Unit) {
        repository.update({ putString("speech_voice", speaker) }) { it.copy(speechVoiceId = speaker) }
        onSpeechChange(speaker.substringBefore(':'), speaker, repository.settings.value.speechRate.toFloat())
    }

    /** The read-aloud rate step, clamped to 0..4. */
    fun setSpeechRate(rate: Int) {
        val step = rate.coerceIn(0, 4)
        repository.update({ putInt("speech_rate", step) }) { it.copy(speechRate = step) }
    }

    fun setVoiceInputLanguage(language: String) =
        repository.setVoiceInput(language, repository.settings.value.asrProvider)
}
