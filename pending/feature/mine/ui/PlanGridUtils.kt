/*
 * Routes a bound no-argument function reference to one of thirty behaviours chosen by the stored
 * id: ids 0 to 28 are explicit and any other id takes the default branch. Most branches cast the
 * bound receiver and then call one method, update a state flow or launch a task in the receiver's
 * scope, returning Unit; ids 3, 12, 27, 28 and the default return a value instead. Several ids
 * share a call: 13 to 15 dismiss the host, 16 and 17 load the tutorial, 18 and 20 finish the
 * activity, 21 and 22 disable the service, and 23 to 25 close the panel. The profile branches 8 to
 * 11 read and replace a single editor state and check its saving and editable flags, so a dialog
 * cannot be reopened or a save restarted while a save runs.
 */
package feature.mine.ui

import account.AccountManager
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.lifecycle.viewModelScope
import com.valmetia.newime.app.AccessibilityReadingService
import com.valmetia.newime.app.ComposeImeService
import com.valmetia.newime.app.update.InstallUpdatePermissionActivity
import com.valmetia.newime.feature.member.MemberViewModel
import com.valmetia.newime.feature.mine.MinePageViewModel
import com.valmetia.newime.feature.mine.MineViewModel
import com.valmetia.newime.feature.mine.PersonalProfileViewModel
import com.valmetia.newime.feature.tutorial.TutorialViewModel
import common.PanelController
import guide.TutorialLoadTask
import host.HostController
import keyboard.KeyboardTuning
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.jvm.internal.FunctionReferenceImpl

/*
 * Bound no-argument method references; [id] selects the receiver type and the call.
 */

internal class PlanGridUtils(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    private val id: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function0<Any?> {
    override fun invoke(): Any? {
        return when (id) {
            0 -> {
                run {
                    val vm = (boundReceiver as MinePageViewModel)
                    // The countdown is set before the task is launched, so its first value is
                    // visible without waiting for the task to start.
                    vm.uiState.update { it.copy(countdown = 10) }
                    vm.viewModelScope.launch { MinePageCountdownTask(vm).run() }
                }
                Unit
            }
            1 -> {
                run {
                    val vm = (boundReceiver as MinePageViewModel)
                    vm.viewModelScope.launch { MinePageRefreshTask(vm).run() }
                }
                Unit
            }
            // Clears the feedback error, such as the blank-content message set by the feedback
            // branch of MemberUiState.
            2 -> {
                run {
                    (boundReceiver as MinePageViewModel).uiState.update { it.copy(feedbackError = null) }
                }
                Unit
            }
            // Returns the view model's snapshot rather than Unit.
            3 -> {
                run {
                    (boundReceiver as MinePageViewModel).snapshot()
                }
            }
            4 -> {
                run {
                    (boundReceiver as MinePageViewModel).onLogoutClick()
                }
                Unit
            }
            5 -> {
                run {
                    (boundReceiver as MinePageViewModel).onRetryClick()
                }
                Unit
            }
            6 -> {
                run {
                    (boundReceiver as MinePageViewModel).onDismissClick()
                }
                Unit
            }
            7 -> {
                run {
                    val vm = (boundReceiver as MineViewModel)
                    val loading = vm.isLoading
                    // Ignore the click while a load is already running
                    if (!loading.value) {
                        // The flag is raised synchronously, before the task is launched, so a
                        // second click that arrives before the task starts is already ignored.
                        loading.value = true
                        vm.message.post(null)
                        vm.viewModelScope.launch { MineLoadTask(vm).run() }
                    }
                }
                Unit
            }
            8 -> {
                run {
                    val editor = (boundReceiver as PersonalProfileViewModel).profileEditor
                    // A profile that yields no draft clears the editor; otherwise the editor is
                    // bound to the draft with the flag set to true.
                    val draft = toProfileDraft(editor.currentProfile())
                    if (draft == null) {
                        editor.clear(null)
                    } else {
                        editor.bind(draft, true)
                    }
                }
                Unit
            }
            9 -> {
                run {
                    val uiState = (boundReceiver as PersonalProfileViewModel).profileEditor.uiState
                    // The safe cast turns the branch into a no-op whenever the editor holds a
                    // state other than ProfileEditState; the same holds for the next two branches.
                    val state = uiState.value as? ProfileEditState
                    // The dialog opens only for an editable profile that is not being saved, and
                    // its input is reset to the saved text, dropping any earlier unsaved edits.
                    if (state != null && state.isEditable && !state.isSaving) {
                        uiState.value = state.copy(inputText = state.savedText, isDialogVisible = true)
                    }
                }
                Unit
            }
            10 -> {
                run {
                    val uiState = (boundReceiver as PersonalProfileViewModel).profileEditor.uiState
                    val state = uiState.value as? ProfileEditState
                    // Closing is blocked during a save but not by editability, and the input is
                    // reset to the saved text on close.
                    if (state != null && !state.isSaving) {
                        uiState.value = state.copy(inputText = state.savedText, isDialogVisible = false)
                    }
                }
                Unit
            }
            11 -> {
                run {
                    val editor = (boundReceiver as PersonalProfileViewModel).profileEditor
                    val uiState = editor.uiState
                    val state = uiState.value as? ProfileEditState
                    if (state != null && state.canSave()) {
                        val job = editor.saveJob
                        // Only one save may run at a time
                        if (job == null || !job.isActive) {
                            val userId = editor.userId
                            val draft = state.draft
                            // The editor must still be bound to the draft and user id taken from
                            // this state; if it has been rebound since, the save is silently
                            // dropped.
                            if (editor.isBoundTo(draft, userId)) {
                                // Surrounding whitespace is removed before saving, so "  Ann " is
                                // saved as "Ann", while the untrimmed state still goes to the
                                // task.
                                val text = state.inputText.trim()
                                // The error message is cleared before launching, so an earlier
                                // failure is not shown while the new save runs.
                                uiState.value = state.copy(errorMessage = null)
                                // Storing the job lets the next call find it active and skip,
                                // which is how the one-save rule above is enforced.
                                editor.saveJob = editor.scope.launch {
                                    ProfileSaveTask(editor, text, draft, userId, state).run()
                                }
                            }
                        }
                    }
                }
                Unit
            }
            // Returns the current value of the account manager's session.
            12 -> {
                run {
                    (boundReceiver as AccountManager).session.current()
                }
            }
            13 -> {
                run {
                    (boundReceiver as HostController).dismiss()
                }
                Unit
            }
            14 -> {
                run {
                    (boundReceiver as HostController).dismiss()
                }
                Unit
            }
            15 -> {
                run {
                    (boundReceiver as HostController).dismiss()
                }
                Unit
            }
            16 -> {
                run {
                    val vm = (boundReceiver as TutorialViewModel)
                    vm.viewModelScope.launch { TutorialLoadTask(vm).run() }
                }
                Unit
            }
            17 -> {
                run {
                    val vm = (boundReceiver as TutorialViewModel)
                    vm.viewModelScope.launch { TutorialLoadTask(vm).run() }
                }
                Unit
            }
            18 -> {
                run {
                    (boundReceiver as InstallUpdatePermissionActivity).finish()
                }
                Unit
            }
            19 -> {
                run {
                    val activity = (boundReceiver as InstallUpdatePermissionActivity)
                    activity.openedSettings = true
                    // openedSettings is set to true before the attempt and reset to false if
                    // startActivity throws; runCatching catches any failure from the call.
                    val result = runCatching {
                        // The data URI is "package:" followed by this activity's package name, so
                        // the unknown-sources settings screen opens for this app.
                        activity.startActivity(
                            Intent(
                                "android.settings.MANAGE_UNKNOWN_APP_SOURCES",
                                Uri.parse("package:" + activity.packageName)
                            )
                        )
                    }
                    // On failure a short toast is shown and the activity finishes, so it does not
                    // stay open waiting for a settings screen that never opened.
                    if (result.isFailure) {
                        activity.openedSettings = false
                        Toast.makeText(activity, "无法打开安装授权页面", Toast.LENGTH_SHORT).show()
                        activity.finish()
                    }
                }
                Unit
            }
            20 -> {
                run {
                    (boundReceiver as InstallUpdatePermissionActivity).finish()
                }
                Unit
            }
            21 -> {
                // disableSelf is the accessibility-service call by which the service turns itself
                // off.
                run {
                    (boundReceiver as AccessibilityReadingService).disableSelf()
                }
                Unit
            }
            22 -> {
                run {
                    (boundReceiver as AccessibilityReadingService)
                        .disableSelf()
                }
                Unit
            }
            23 -> {
                run {
                    (boundReceiver as PanelController).close()
                }
                Unit
            }
            24 -> {
                run {
                    (boundReceiver as PanelController).close()
                }
                Unit
            }
            25 -> {
                run {
                    (boundReceiver as PanelController).close()
                }
                Unit
            }
            26 -> {
                run {
                    (boundReceiver as MemberViewModel).refresh()
                }
                Unit
            }
            // Returns the input service's input state.
            27 -> {
                run {
                    (boundReceiver as ComposeImeService).inputState()
                }
            }
            // Returns the input service's keyboard state.
            28 -> {
                run {
                    (boundReceiver as ComposeImeService).keyboardState()
                }
            }
            else -> {
                run {
                    val service = (boundReceiver as ComposeImeService)
                    val settings = service.keyboardSettings().keyRepeat.state.value
                    val customDelayMs = settings.customDelayMs
                    val interval: Long
                    // Precedence: following the profile wins over a custom delay, and a custom
                    // delay wins over the stored level.
                    if (settings.followProfile) {
                        interval = KeyboardTuning.repeatIntervalFor(service.tuning.profile.level)
                    } else if (customDelayMs != null) {
                        // A custom delay is clamped to 300..1300 and divided by 5: 800 gives 160,
                        // 2000 gives 260 and 100 gives 60.
                        interval = customDelayMs.coerceIn(300, 1300) / 5L
                    } else {
                        interval = KeyboardTuning.repeatIntervalFor(settings.level)
                    }
                    // The chosen interval is returned as the reference's result.
                    interval
                }
            }
        }
    }
}
