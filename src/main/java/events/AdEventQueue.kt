package events

import app.ads.AdCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/** Hands a reward ad's callbacks on one at a time, in the order they came. */
class AdEventQueue(scope: CoroutineScope, private val dispatch: (AdCallback) -> Unit) {
    private val channel = Channel<AdCallback>(Channel.UNLIMITED)

    init {
        scope.launch { for (event in channel) dispatch(event) }
    }

    fun post(event: AdCallback) {
        channel.trySend(event)
    }

    fun close() {
        channel.close()
    }
}
