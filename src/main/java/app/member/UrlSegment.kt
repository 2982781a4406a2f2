/*
 * Header segment that holds URL content and prints as Url(content=…).
 */
package app.member

data class UrlSegment(val content: String) : HeaderModel {
    override fun toString(): String = "Url(content=$content)"
}
