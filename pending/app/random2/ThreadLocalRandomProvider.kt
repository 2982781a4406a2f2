/*
 * Serves random from ThreadLocalRandom.current(), so each calling thread gets its own generator.
 */
package app.random2

import app.random.AdSessionHolder
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomProvider : AdSessionHolder() {
    override val random: Random get() = ThreadLocalRandom.current()
}
