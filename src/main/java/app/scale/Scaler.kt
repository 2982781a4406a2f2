package app.scale

/** Width-dependent sizes: a size laid out for the 375dp reference width, times the keyboard's width scale (in dp). */
object Scaler {
    @JvmStatic
    fun scaled(valueDp: Int, widthScale: Float): Float = valueDp * widthScale
}
