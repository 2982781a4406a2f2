package ui

import app.settings.backup.InputMode2
import com.valmetia.newime.app.ComposeImeService
import input.AsyncTextFetcher
import input.FetchRequest

/** Switches to a non-default keyboard counted toward offering to make it the default. */
class DefaultModeTracker {
    var lastSwitchAt: Long? = null
    var prompted = false
    val switchCounts = HashMap<InputMode2, Int>()
}

/** Kind 28 makes [mode] the default keyboard and closes the dialog. */
class ImeAction(val kind: Int, val service: ComposeImeService, val mode: InputMode2) : () -> Unit {
    override fun invoke() {
        service.settingsRepository.setDefaultKeyboard(mode)
        service.dialogState.value = null
    }
}

object InputModeNames {
    fun displayName(mode: InputMode2): String = when (mode) {
        InputMode2.Pinyin26 -> "全键拼音"
        InputMode2.PinyinT9 -> "九键拼音"
        InputMode2.English -> "英文"
        InputMode2.Stroke -> "笔画"
        InputMode2.Handwriting -> "手写"
        InputMode2.Voice -> "语音"
    }
}

/** Answers [request] with the text read, if [fetcher] has not moved on since the read began at [time]. */
class FetchResultTask(val text: Result<String?>, val fetcher: AsyncTextFetcher, val request: FetchRequest, val time: Long) : Runnable {
    override fun run() {
        val current = synchronized(fetcher.lock) { fetcher.generation == time }
        if (current) request.onResult(text) else request.onSkipped()
    }
}
