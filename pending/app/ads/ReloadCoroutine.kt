/*
 * Suspends until awaitReady, called with this controller, returns; yields Unit.
 */
package app.ads

internal suspend fun AdController.toState(): Unit {
    awaitReady(this)
}
