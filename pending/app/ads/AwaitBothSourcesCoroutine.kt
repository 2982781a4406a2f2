package app.ads

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.selects.select

/**
 * Resumes with the value of whichever clause is selected first.
 */
suspend fun CoroutineScope.awaitBothSources(firstSource: G3.F<Any>, secondSource: G3.G<Any>): Any = select {
    // Select is biased: the first source wins when both are ready.
    firstSource.l().invoke { it }
    secondSource.H().invoke { it }
}
