/*
 * Calls fetch on the repository's guestLazy value and returns what that suspending call yields.
 */
package app.remote

internal class DeferredValueLambda(private val repository: AuthRepository) {
	suspend operator fun invoke(): Any? {
		val value = repository.guestLazy.value
		return value.fetch()
	}
}
