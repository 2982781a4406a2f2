/*
 * Queries personas through an ApiService built from the required network client.
 */
package app.remote

import app.network.NetworkClient

class PersonaQueryAction {

    suspend operator fun invoke(query: String) =
        NetworkClient.requireClient().create(ApiService::class.java).queryPersonas(query)
}
