/*
 * Calls computeCandidateLayout with one fixed set of arguments and varies only the seventh, a
 * height bound. No bound and a 2000 dp bound must give equal layouts, while 300 dp must lower key
 * height and total height and never enlarge the key text.
 */
package app.keyboard.ui

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The keyboard's size settings: keys only shrink, and only when the available height is short. */
class CandidateLayoutTest {
    @Test
    fun keysShrinkToFitAShortHeightAndKeepTheirSizeOtherwise() {
        val density = Density(1f)
        val unbounded = computeCandidateLayout(375f, density, 100, 100, false, 0f, null, false)
        // A bound taller than the unbounded layout changes nothing, so the result must equal the
        // null-bound one.
        assertEquals(unbounded, computeCandidateLayout(375f, density, 100, 100, false, 0f, 2000.dp, false))
        val short = computeCandidateLayout(375f, density, 100, 100, false, 0f, 300.dp, false)
        assertTrue("${short.keyHeightDp}", short.keyHeightDp < unbounded.keyHeightDp)
        assertTrue(short.keyTextSize <= unbounded.keyTextSize)
        assertTrue(short.totalHeightDp < unbounded.totalHeightDp)
    }
}
