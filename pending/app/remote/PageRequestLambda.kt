/*
 * Logs a page-request event on the owner, then returns whatever the owner's requestPage gives.
 */
package app.remote

internal class PageRequestLambda(
    private val owner: ConsentFormObserver
) : suspend () -> Any? {
    override suspend operator fun invoke(): Any? {
        owner.logEvent("IME.PageRequest")
        return owner.requestPage()
    }
}
