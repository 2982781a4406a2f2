package app.ui3

/** How a point-reading click ended: text found, nothing readable, or no source node to read. */
enum class ErrorCode { TEXT_AVAILABLE, ABANDONED, SOURCE_MISSING }
