package common

/** A count with a flag, held in OrderHolder's shared slot. */
data class CountedFlag(val count: Long, val flag: Boolean)
