package app.speech

/** An event of a recognition session (partial text, settled text, volume, end, error). */
interface MembershipQuery
