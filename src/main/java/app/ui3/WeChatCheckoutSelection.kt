/*
 * Three string identifiers as an immutable, Serializable value with structural equality.
 */
package app.ui3

import java.io.Serializable

data class WeChatCheckoutSelection(
    val callbackId: String,
    val ownerKey: String,
    val planId: String,
) : Serializable
