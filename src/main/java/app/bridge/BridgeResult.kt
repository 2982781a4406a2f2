package app.bridge

/**
 * Result of reading a page message: Success with the request, or Failure with the error reply.
 */
sealed interface BridgeResult
