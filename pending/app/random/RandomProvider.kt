/*
 * Serves random by reading the randoms IndexedThreadLocal and casting its current value to Random.
 */
package app.random

import app.util.IndexedThreadLocal
import java.util.Random

class RandomProvider : AdSessionHolder() {
    // One Random instance per thread
    @JvmField
    val randoms = IndexedThreadLocal(1)
    override val random: Random
        get() = randoms.get() as Random
}
