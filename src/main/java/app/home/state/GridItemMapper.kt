/*
 * Maps a grid index to an item key: kind 0 returns the skin's id, and any other kind returns null.
 */
package app.home.state

/**
 * 键盘皮肤商店条目 key
 */
internal class GridItemMapper(
    private val items: kotlin.collections.ArrayList< app.config2.ThemeSkinConfig>,
    private val kind: Int = 0
) : (Int) -> Any?  {
    override fun invoke(index: Int): Any? {
        return when (kind) {
            0 -> items[index].id
            else -> {
                // The lookup still runs, so an out-of-range index throws IndexOutOfBoundsException
                // even when null is returned.
                items[index]
                null
            }
        }
    }
}
