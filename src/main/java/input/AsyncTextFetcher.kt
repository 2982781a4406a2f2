package input

import com.valmetia.newime.app.ComposeImeService
import dialog.ResultCallback

/** Reads text off the main thread for the requests it is given; [generation] and [state] tell whether a read is still wanted. */
class AsyncTextFetcher(val dispatcher: TaskSubmitter, val onState: (FetchState) -> Unit, private val reader: () -> String?) {
    val lock = Any()
    var generation = 0L
    var state: FetchState = IdleFetchState

    fun readText(): String? = reader()
}

fun interface TaskSubmitter {
    fun submit(task: Runnable): Boolean
}

interface FetchState

object IdleFetchState : FetchState

/** A read request: answered once, with the text read or as skipped. */
interface FetchRequest {
    fun isEnabled(): Boolean

    fun onResult(text: Result<String?>)

    fun onSkipped()
}

/** An owner of at most one pending callback, answered only for its [PendingCallback.token]. */
class CallbackOwner {
    val slot = CallbackSlot()
}

class CallbackSlot {
    var pending: PendingCallback? = null
}

class PendingCallback(val token: Long, val callback: ResultCallback)

/** Kind 10 dismisses the keyboard's dialog. */
class ImeCallback(val service: ComposeImeService, val kind: Int) : () -> Unit {
    override fun invoke() {
        service.dialogState.value = null
    }
}
