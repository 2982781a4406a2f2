package app.bridge

import kotlinx.serialization.json.JsonObject

/**
 * Result of handling a bridge call: BridgeSuccess with the result object, or Failure2.
 */
sealed interface BridgeResult2

data class BridgeSuccess(val result: JsonObject) : BridgeResult2
