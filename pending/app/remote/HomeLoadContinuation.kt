/*
 * Calls loadDetails on the given loader and then, unconditionally, its onError, in that order.
 */
package app.remote

suspend fun loadHome(loader: AgreementRepository) {
    loader.loadDetails()
    loader.onError()
}
