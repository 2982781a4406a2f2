/*
 * Builds the rule's URL form, adding *. before the host when wildcard.
 */
package app.bridge

data class OriginRule(
    val host: String,
    val wildcard: Boolean,
) {
    val url = "https://${if (wildcard) "*." else ""}$host"
}
