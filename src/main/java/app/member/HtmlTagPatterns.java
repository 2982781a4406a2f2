/*
 * Matches an opening < with optional spaces, then a tag name such as p, div or h3, ending at a
 * word boundary.
 */
package app.member;

import kotlin.text.Regex;

public abstract class HtmlTagPatterns {
    public static final Regex htmlTagPattern =
        new Regex("<\\s*(?:!doctype|html|head|body|p|h[1-6]|div|span|br)\\b");
}
