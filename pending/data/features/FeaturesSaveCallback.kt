/*
 * Reports a features result to the manager's holder. Kind 0 receives a model, saves it to the
 * cache when hashed is set, and passes non-empty features to c. Any other kind receives a
 * Throwable and wraps it for b.
 */
package data.features

import A1.e_2
import app.sdk.SdkManager
import app.variation.ErrorInfo

internal class FeaturesSaveCallback(
    private val manager: SdkManager,
    private val kind: Int
) : (Any?) -> Any? {

    override fun invoke(arg: Any?): Any? {
        if (kind == 0) {
            val model = arg as FeaturesDataModel
            // This cast runs outside the try, so a holder of the wrong type throws to the caller
            // instead of reaching b.
            val client = manager.holder as e_2
            val features = model.features
            try {
                if (manager.hashed) {
                    SdkManager.saveFeatureCache(model)
                }
                if (features != null && !features.isEmpty()) {
                    client.c(features, true)
                } else {
                    // Null or empty features are reported as an error built from a bare Exception.
                    client.b(ErrorInfo(Exception()))
                }
            } catch (t: Throwable) {
                client.b(ErrorInfo(t))
            }
            return Unit
        }
        val error = arg as Throwable
        val client2 = manager.holder as e_2
        client2.b(ErrorInfo(error))
        return Unit
    }
}
