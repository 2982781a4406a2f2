/*
 * Turns a fetch outcome into a callback call, with the branch fixed by the kind set at
 * construction. Kind 0 decodes a JSON string into a features model and passes it to a
 * FeaturesSaveCallback. Kind 1 passes a Throwable to that callback. Any other kind runs the
 * wrapped function and casts its result to ViewModel.
 */
package data.features

import androidx.lifecycle.ViewModel
import app.deviceid.FeatureRequestContext
import app.dto.FeaturesDto
import app.ime.util2.ImeUtils
import app.speech.CollectionUtils

// kind 0 parses fetched features, kind 1 forwards a fetch error, any other kind creates a ViewModel
internal class FeaturesResponseHandler : (Any?) -> Any? {

    private val kind: Int
    private val callback: Any?

    constructor(unused: FeatureRequestContext, callback: FeaturesSaveCallback) {
        kind = 0
        this.callback = callback
    }

    constructor(callback: (Any?) -> Any?, kind: Int) {
        this.kind = kind
        this.callback = callback
    }

    override fun invoke(arg: Any?): Any? {
        when (kind) {
            0 -> {
                val jsonString = arg as String
                val json = ImeUtils.buildJson(JsonSettings.DEFAULT)
                // Decoding errors are not caught here, so they propagate to whoever invoked this
                // handler.
                val dto = json.decodeFromString(
                    FeaturesDto.serializer(),
                    jsonString
                )
                val model = CollectionUtils.toFeaturesDataModel(dto)
                (callback as FeaturesSaveCallback).invoke(model)
                return Unit
            }
            1 -> {
                // The paired FeaturesSaveCallback needs a non-zero kind, because its kind 0 branch
                // would cast this Throwable to FeaturesDataModel and fail.
                val exception = arg as Throwable
                (callback as FeaturesSaveCallback).invoke(exception)
                return Unit
            }
            else -> return (callback as (Any?) -> Any?).invoke(arg) as ViewModel
        }
    }
}
