/*
 * Reconcile payload holding a message; toString prints it under the name Failed.
 */
package app.ads

data class Failed3(
    val message: String
) : AdReconcilePayload {
    override fun toString(): String = "Failed(message=$message)"
}
