/*
 * Header segment that holds raw HTML content and prints as Html(content=…).
 */
package app.member

data class HtmlSegment(val content: String) : HeaderModel {
    override fun toString(): String = "Html(content=$content)"
}
