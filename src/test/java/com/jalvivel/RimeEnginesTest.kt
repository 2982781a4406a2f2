/*
 * Runs the input engine from BasicInputSdk under Robolectric against a stock Application. Each
 * test gets a fresh engine from open, and close releases whichever engine the field holds
 * afterwards. Sessions are opened from that engine for each check and closed by use, and the cases
 * cover English completion, traditional-script output, candidate paging, contact names and
 * calculation results.
 */
package com.jalvivel

import android.app.Application
import com.jalvivel.basicinput.BasicInputSdk
import com.jalvivel.basicinput.ContactRecord
import com.jalvivel.contracts.BasicInputEngine
import com.jalvivel.contracts.InputMode
import com.jalvivel.contracts.InputSessionOptions
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The input engines through BasicInputSdk, the bundled schemas and the real Rime library. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RimeEnginesTest {
    /**
     * Reassigned in the middle of a test when contacts change, so the After method closes the
     * engine that is current, not the first one.
     */
    private lateinit var engine: BasicInputEngine

    @Before
    fun open() {
        engine = BasicInputSdk.open(RuntimeEnvironment.getApplication())
    }

    @After
    fun close() = engine.close()

    /**
     * Opens a standard session in the given mode, appends all keys at once and returns the
     * candidate texts in engine order, closing the session before returning.
     */
    private fun texts(mode: InputMode, keys: String) =
        engine.openSession(InputSessionOptions.standard(mode)).use { it.append(keys).candidates.map { c -> c.text } }

    @Test
    fun englishPrefixOffersCompletions() {
        assertTrue(texts(InputMode.ENGLISH_WORD, "hel").contains("hello"))
    }

    @Test
    fun traditionalOutputAndLaterPages() {
        engine.openSession(InputSessionOptions.standard(InputMode.PINYIN_26_KEY).withTraditionalChineseEnabled(true)).use {
            assertEquals("中國", it.append("zhongguo").candidates.first().text)
        }
        engine.openSession(InputSessionOptions.standard(InputMode.PINYIN_26_KEY)).use {
            it.append("ni")
            val first = it.getCandidatePage(0, 20)
            // Pages are given by offset and size: the first covers candidates 0 to 19, the second
            // starts at 20, and no candidate may appear on both.
            val second = it.getCandidatePage(20, 20)
            assertTrue(first.hasMore() && second.candidates.isNotEmpty())
            assertFalse(second.candidates.any { c -> c in first.candidates })
        }
    }

    @Test
    fun contactNamesAreOfferedWhileComposing() {
        val context = RuntimeEnvironment.getApplication()
        BasicInputSdk.contacts(context).replaceAll(listOf(ContactRecord("张三丰", "13800138000")))
        // The engine is reopened after the contact list is replaced, so the check runs against an
        // engine opened with that list.
        engine.close()
        engine = BasicInputSdk.open(context)
        assertEquals("张三丰", texts(InputMode.PINYIN_26_KEY, "zhangsanfeng").first())
    }

    @Test
    fun anExpressionBeforeTheCursorOffersItsResult() {
        val options = InputSessionOptions.standard(InputMode.PINYIN_26_KEY).withCalculationEnabled(true)
        engine.openSession(options).use { session ->
            val snapshot = session.updateSurroundingText(com.jalvivel.contracts.SurroundingText("合计 1+2*3", ""))
            assertEquals("=7", snapshot.candidates.first().text)
            assertEquals("=7", session.selectCandidate(0).text)
        }
    }
}
