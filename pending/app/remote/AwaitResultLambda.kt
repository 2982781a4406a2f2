package app.remote

import app.mapping.mapResponse

/** Fetches from the data source's API and maps the response. */
internal fun RemoteDataSource.loadCall(): suspend () -> Any? = {
    mapResponse(api.fetch())
}
