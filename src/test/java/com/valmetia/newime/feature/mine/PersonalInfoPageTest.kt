/*
 * Opens the settings' personal info page for a logged-in user through the keyboard entry of
 * MemberEntriesTestBase, then runs two UI tests on it. openPersonalInfo logs in through the auth
 * repository with the code the server logged, opens the settings from the mine page's top icon,
 * and waits for the page to show. Each test then drives the page by tapping labelled text and
 * checks the effect on the server account or on the session.
 */
package com.valmetia.newime.feature.mine

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.valmetia.newime.app.MainActivity
import com.valmetia.newime.app.MemberEntriesTestBase
import com.valmetia.newime.app.SelectedImeShadow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The settings' personal info page of a logged-in user (one test a class: each class runs in a JVM of its own). */
abstract class PersonalInfoPageTestBase : MemberEntriesTestBase() {
    /**
     * Login runs in runBlocking after the activity is opened, so the page shows a logged-in user;
     * the phone number must be unique to each test's account.
     */
    protected fun openPersonalInfo(phone: String): MainActivity {
        val activity = openFromKeyboard("Privacy")
        runBlocking {
            activity.authRepository.validateCredentials(phone)
            // The server's SMS log is read under its lock; the last entry for the phone holds the
            // sent code.
            val code = synchronized(server.smsLog) { server.smsLog.last { it[0] == phone }[1] }
            activity.authRepository.loginWithCredentials(phone, code)
        }
        // The mine page's top icon opens the settings, whose 个人信息 entry opens the page.
        await { nodes().any { it.second.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("消息") } }
        val icon = nodes().map { it.second }.first { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("消息") }
        // The icon itself may not be clickable, so the click goes to its nearest ancestor that
        // carries OnClick.
        generateSequence(icon) { it.parent }.first { SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!()
        await { "个人信息" in texts() }
        tap("个人信息")
        await { "退出登录" in texts() }
        return activity
    }
}

/** The nickname edit is stored on the server. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SelectedImeShadow::class])
class PersonalInfoPageTest : PersonalInfoPageTestBase() {
    @Test
    fun theEditedNicknameIsStoredOnTheServer() {
        val activity = openPersonalInfo("13800000031")
        await { "修改" in texts() }
        tap("修改")
        // Chooses the node with text 昵称 that has an ancestor able to set text, so the editable
        // field is picked rather than a plain label with the same text.
        val field = nodes().map { it.second }.first { text(it) == "昵称" && generateSequence(it) { n -> n.parent }.any { n -> SemanticsActions.SetText in n.config } }
        // Sets the text through the semantics SetText action on that editable ancestor.
        generateSequence(field) { it.parent }.first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!(AnnotatedString("小明"))
        // Idling lets the new text reach the field's state before 保存 is tapped.
        ShadowLooper.idleMainLooper()
        tap("保存")
        // The token of the session logged in by openPersonalInfo identifies the account on the
        // server.
        val token = activity.authRepository.sessionState.value.token
        // Requires both the stored nickname and the page showing 修改 again, meaning it has left
        // edit mode.
        await { server.accountOf(token)?.nickname == "小明" && "修改" in texts() }
    }
}

/** The logout asks first; cancelling keeps the account. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SelectedImeShadow::class])
class LogoutTest : PersonalInfoPageTestBase() {
    @Test
    fun logoutAsksFirstAndCancelKeepsTheAccount() {
        val activity = openPersonalInfo("13800000032")
        // The first logout tap only opens the confirmation.
        tap("退出登录")
        await { "确认退出" in texts() }
        tap("取消")
        await { "确认退出" !in texts() }
        // After cancel the session is still a logged-in user.
        assertTrue(activity.authRepository.sessionState.value.isUser)
        tap("退出登录")
        await { "确认退出" in texts() }
        tap("确认退出")
        // Only the confirmed logout ends the user session.
        await { !activity.authRepository.sessionState.value.isUser }
    }
}
