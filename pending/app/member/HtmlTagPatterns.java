package app.member;

import app.action.NicknameRules;

public abstract class HtmlTagPatterns {
    /**
     * Needs "<" plus optional spaces, then a listed name ending at a word boundary: "< p>" and
     * "<br/>" match, "<pre>" and "</p>" do not.
     */
    public static final NicknameRules htmlTagPattern =
        new NicknameRules("<\\s*(?:!doctype|html|head|body|p|h[1-6]|div|span|br)\\b", 0);
}
