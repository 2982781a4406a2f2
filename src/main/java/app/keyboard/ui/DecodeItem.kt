package app.keyboard.ui

/** One image to decode: its file, its size on disk, the edge it is wanted at and its bytes at that edge. */
data class DecodeItem(val path: String, val bounds: SkinImageBounds, val targetEdge: Int, val estimatedBytes: Long)
