package app.member

/** An agreement's body: plain text, HTML, or a page to load by URL. */
sealed interface HeaderModel
