/*
 * Invoking it calls reload on the injected ApiService.
 */
package app.remote

class ReloadAction(
    val service: ApiService,
) {
    suspend operator fun invoke() = service.reload()
}
