package login

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.valmetia.newime.app.MemberEntriesTestBase
import com.valmetia.newime.app.SelectedImeShadow
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The keyboard's login entry opens the login dialog over the app; a wrong code is refused, the SMS code the server issued logs in and closes it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SelectedImeShadow::class])
class LoginDialogTest : MemberEntriesTestBase() {
    /** Types into the field showing [shown], its placeholder or its text. */
    private fun type(shown: String, value: String) {
        val node = nodes().map { it.second }.first { text(it) == shown || it.config.getOrNull(SemanticsProperties.EditableText)?.text == shown }
        generateSequence(node) { it.parent }.first { SemanticsActions.SetText in it.config }
            .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun theKeyboardsLoginEntryRefusesAWrongCodeAndLogsInWithTheServersSmsCode() {
        val activity = openFromKeyboard("Login")
        await { "获取验证码" in texts() }
        val phone = "13800000021"
        type("请输入手机号码", phone)
        tap("获取验证码")
        await { synchronized(server.smsLog) { server.smsLog.any { it[0] == phone } } }
        val code = synchronized(server.smsLog) { server.smsLog.last { it[0] == phone }[1] }
        // Without the agreement ticked, the login asks for it first; a wrong code is refused with the server's message.
        val wrongCode = if (code == "000000") "111111" else "000000"
        type("请输入验证码", wrongCode)
        tap("登录")
        await { "同意并登录" in texts() }
        tap("同意并登录")
        await { "验证码错误" in texts() }
        type(wrongCode, code)
        tap("登录")
        await { activity.authRepository.sessionState.value.isUser && "获取验证码" !in texts() }
        assertEquals(phone, activity.authRepository.sessionState.value.phone)
    }
}
