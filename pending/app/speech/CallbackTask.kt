/*
 * Packs a boolean and an untyped target into a zero-argument function whose action is picked by an
 * integer tag. invoke casts target to whatever its tag expects, so a tag paired with the wrong
 * kind of target fails with a cast exception.
 */
package app.speech

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.room.coroutines.ConnectionPoolImpl
import app.settings.backup.Gender

internal class CallbackTask(
    private val flag: Boolean,
    private val target: Any,
    private val type: Int,
) : () -> Any? {
    /**
     * Fixes the tag at 3 and swaps the argument order, so s becomes the target and p the flag.
     */
    constructor(
        s: ConnectionPoolImpl,
        p: Boolean,
    ) : this(p, s, 3)

    override fun invoke(): Any? = when (type) {
        0 -> (target as AppUserInfoHeaderUpdate).run {
            if (flag) dispose() else releaseRecorder()
            Unit
        }

        1 -> (target as MutableState<Boolean>).run { value = flag }
        2 -> {
            val g = target as Gender
            // Example: flag true with Gender.UNKNOWN yields state holding MALE; flag false, or any
            // other gender, keeps g unchanged.
            mutableStateOf(
                if (flag && g == Gender.UNKNOWN) Gender.MALE else g,
            )
        }

        3 -> ConnectionPoolImpl.b(target as ConnectionPoolImpl, flag)
        else -> (target as () -> Unit).run { if (flag) invoke() }
    }
}
