/*
 * Header segment that holds plain text content and prints as Text(content=…).
 */
package app.member

data class TextSegment(val content: String) : HeaderModel {
    override fun toString(): String = "Text(content=$content)"
}
