package app.network


/**
 * The outcome of one business API call, as ValmetiaNetwork reports it: Success, or one of the
 * errors BusinessError, HttpError, NetworkError, ParseError and UnknownError.
 */
interface ApiResult
