package app.keyboard.ui

import com.valmetia.newime.app.KeyboardHarness
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The service's input view through the first commit's InputViewContent: the app config's copy reaches the keyboard. */
@RunWith(RobolectricTestRunner::class)
class InputViewContentTest : KeyboardHarness() {
    @Test
    fun keyboardShowsTheCopyTheConfigServerSends() {
        show {}
        // As the config server sends it (IME_APP_COPY): the clipboard panel's empty text.
        service.appConfigRepository.rawConfigFlow.value = mapOf("IME_APP_COPY" to """{"keyboard":{"clipboardEmpty":"还没有复制过内容"}}""")
        settle()
        tap("剪贴板")
        assertTrue(labels().toString(), labels().contains("还没有复制过内容"))
    }
}
