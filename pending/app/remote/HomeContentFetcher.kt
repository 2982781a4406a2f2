package app.remote

import app.network.NetworkClient

class HomeContentFetcher(
    private val repository: AuthRepository,
) {
    suspend fun fetch(): HomeResponseDto {
        // A session failure is thrown here, before the home request is made.
        repository.ensureSessionSafely().getOrThrow()
        return NetworkClient.safeApiCall {
            NetworkClient.client.create(ApiService::class.java).getHome()
        }.unwrapData()
    }
}
