package app.nordevex

import android.util.Log
import nordevex.runtime.NordeVexClient
import nordevex.value.ConfigFlow
import nordevex.value.toJsonElement
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Holds the installed NordeVex client and its observable state. */
object NordeVexManager {

    var sdkLoader: FeatureHttpClient? = null

    val stateFlow =
        MutableStateFlow(
            NordeVexState()
        )

    val state: StateFlow<NordeVexState> =
        stateFlow.asStateFlow()

    val lock = Any()

    @Volatile
    var sdk: NordeVexClient? = null

    @Volatile
    var enabled: Boolean = false

    @Volatile
    var revision: Long = 0L

    /** Returns the feature's string value, or an empty string. */
    fun getFeatureValue(featureKey: String): Any {
        require(value = !featureKey.isBlank()) {
            "NordeVex feature key must not be blank."
        }
        // The key is trimmed before lookup, so " a " and "a" read the same feature. Blank keys
        // throw IllegalArgumentException.
        val result =
            sdk?.evaluateFeature(featureKey.trim())?.result
                ?: return ""
        // No client, no result, or a non-ConfigFlow result all give "", the same as an empty
        // string value.
        return (result as? ConfigFlow)?.stringValue.orEmpty()
    }

    /** Returns the feature's value as a JSON string, or null. */
    fun getFeatureJson(featureKey: String): String? {
        require(!featureKey.isBlank()) {
            "NordeVex feature key must not be blank."
        }
        val result =
            sdk?.evaluateFeature(featureKey.trim())?.result
                ?: return null

        return result
            .toJsonElement()
            ?.toString()
    }

    /**
     * The feature's value as the app config reads it: a string value as it is, any other value as
     * its JSON text; null when there is no client or no such feature.
     */
    fun stringValue(featureKey: String): String? {
        val result = sdk?.evaluateFeature(featureKey.trim())?.result ?: return null
        return (result as? ConfigFlow)?.stringValue ?: result.toJsonElement()?.toString()
    }

    /** Logs the outcome of a refresh. */
    fun logRefreshResult(state: NordeVexState) {
        // errorMessage is checked first, so a failed refresh logs as a warning even while
        // parametersLoaded is still true from an earlier success.
        when {
            state.errorMessage != null ->
                Log.w(
                    "NordeVexManager",
                    "Failed to refresh NordeVex parameters: ${state.errorMessage}"
                )

            state.parametersLoaded ->
                Log.i(
                    "NordeVexManager",
                    "Loaded ${state.parameterCount} NordeVex parameters."
                )

            else ->
                Log.w(
                    "NordeVexManager",
                    "Failed to load NordeVex parameters."
                )
        }
    }

}
