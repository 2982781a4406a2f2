// stopAllTracked is internal to the speech module.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui3

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.widget.Toast
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import app.statistics.SystemBusinessDateProvider
import app.dispatch.Chat
import app.dispatch.CommitTextEvent
import app.dispatch.ImeMode
import app.dispatch.ImeUiState
import app.ocr.joinLines
import app.remote.AuthRepository
import com.valmetia.newime.app.ComposeImeService
import com.valmetia.newime.app.MainActivity
import com.valmetia.newime.app.PhotoReadActivity
import com.valmetia.newime.app.PhotoReadCameraActivity
import com.valmetia.newime.app.UpdateViewModel
import com.valmetia.newime.app.ValmetiaNewApplication
import app.update.UpdateStatus
import speech.SpeechController
import com.valmetia.newime.core.speech.SpeechOutcome
import speech.SpeechSessionManager
import speech.SpeechSuspensionRequest
import com.valmetia.newime.core.speech.emptySpeechStopTicket
import java.io.File
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Bound function reference; [kind] selects the referenced member of the bound receiver. */
class ReceiverActionFunction(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val kind: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function0<Any?> {
    /**
     * Each kind casts the bound receiver to the one type that branch expects, so pairing a kind
     * with a receiver of another type throws ClassCastException; branches that only have side
     * effects end in Unit so every branch yields an Any?.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> (receiver as ComposeImeService).canStartVoiceInput()
        1 -> (receiver as ComposeImeService).isUserLoggedIn()
        2 -> (receiver as ComposeImeService).finishAiReplyMode()
        3 -> {
            val service = receiver as ComposeImeService
            service.syncSessionState()
            // Kind 3 commits only non-blank composing text, and only while nothing is loading or
            // committing and the input view is active; otherwise it does nothing.
            val pendingText = service.imeRuntimeState.composingText.takeIf { it.isNotBlank() }
            if (
                pendingText != null &&
                !service.uiState.loading &&
                !service.imeRuntimeState.committing &&
                service.isInputViewActive
            ) {
                // pendingText was captured before this reset, so clearing the composing text here
                // does not empty what is committed next.
                service.resetInputState(clearComposingText = true)
                // The text is committed before the Chat command is sent, so the chat step runs
                // after the text has been handed to handleCommand.
                service.handleCommand(CommitTextEvent(pendingText), null)
                service.handleCommand(Chat, null)
            }
            Unit
        }
        4 -> (receiver as ComposeImeService).startAiReply()
        5 -> (receiver as ComposeImeService).handleVoiceToggle()
        6 -> (receiver as ComposeImeService).stopVoiceIfNeeded()
        7 -> (receiver as ComposeImeService).resetAiReplySession()
        8 -> (receiver as ComposeImeService).readEditorAloud()
        9 -> {
            val service = receiver as ComposeImeService
            // With voice reading turned off this branch opens nothing and just returns Unit.
            if (service.editorSettings.features.voiceReadingEnabled) {
                service.startActivity(
                    mainActivityIntent(service).putExtra(
                        "open_ime_destination",
                        "VoiceReadingSettings",
                    ),
                )
            }
            Unit
        }
        10 -> {
            val service = receiver as ComposeImeService
            service.syncSessionState()
            if (
                service.editorSettings.features.aiReplyEnabled &&
                service.userSettingsRepository.settings.value.isPrivacyAgreementAcceptedCurrent()
            ) {
                // Kind 10 runs only when AI reply is enabled and the current privacy agreement is
                // accepted; bumping inputSessionId and replyRequestId and cancelling replyJob mark
                // any in-flight reply work as stale.
                service.resetAiReplySession()
                service.inputSessionId += 1L
                service.advanceInputEpoch()
                service.replyRequestId += 1L
                service.replyJob?.cancel()
                service.resetInputSession()
                val imeState = service.imeRuntimeState
                // Raising generation by one (e.g. 7 to 8) gives the new request its own identity;
                // committing is set while the candidate, voice and prediction fields go back to
                // their start values.
                service.imeRuntimeState = imeState.copy(
                    committing = true,
                    generation = imeState.generation + 1L,
                    candidateIndex = 0,
                    candidatesExpanded = false,
                    voiceActive = false,
                    predictionPending = false,
                    lastInputTime = 0L,
                    pendingSuggestion = null,
                )
                service.uiState = service.uiState.copy(loading = false, error = null)
                // These captured values let the callbacks below spot staleness: if generation was
                // 8 here and another reset raises it to 9 before onStarted runs, loading is left
                // untouched.
                val generation = service.imeRuntimeState.generation
                val sessionId = service.inputSessionId
                // The UI state is rebuilt from scratch, keeping only layout and engineBinding from
                // the old state; every other field takes its default.
                service.inputState = ImeUiState(
                    layout = service.inputState.layout,
                    engineBinding = service.inputState.engineBinding,
                )
                service.engineCoordinator.reset()
                service.documentChanged = true
                if (
                    !service.tryStartRequest(
                        onCancel = { service.resetAiReplySession() },
                        isStillCurrent = {
                            service.imeRuntimeState.generation == generation && service.inputSessionId == sessionId
                        },
                        onStarted = {
                            if (service.imeRuntimeState.generation == generation && service.inputSessionId == sessionId) {
                                service.uiState = service.uiState.copy(loading = false)
                            }
                        },
                    )
                ) {
                    // This block runs only when tryStartRequest returns false: the composing text
                    // is cleared, the epoch advanced, the mode switched to AiReply and the fixed
                    // error message shown.
                    service.imeRuntimeState = service.imeRuntimeState.clearComposingTextOnly()
                    service.advanceInputEpoch()
                    service.inputState = service.inputState.copy(mode = ImeMode.AiReply)
                    service.uiState = service.uiState.copy(error = "输入操作过快，请稍后重试")
                }
            }
            Unit
        }
        11 -> (receiver as ComposeImeService).readEditorAloud()
        12 -> {
            // Kind 12 stops all tracked speech and returns a handle that keeps the stop gate held,
            // or null if the stop did not complete.
            val manager = (receiver as SpeechController).session.manager as SpeechSessionManager
            val stopAllTracked = manager.tracker::stopAllTracked
            val stopGate = manager.stopGate
            // The generation is taken under the gate's monitor so concurrent callers get distinct
            // values, e.g. lastGeneration 3 becomes 4 and is stored as both last and active; if
            // stopAllTracked throws, emptySpeechStopTicket is used instead.
            val request = synchronized(stopGate.lock.monitor) {
                val generation = stopGate.lastGeneration + 1L
                stopGate.lastGeneration = generation
                stopGate.activeGeneration = generation
                SpeechSuspensionRequest(
                    generation,
                    runCatching { stopAllTracked() }.getOrDefault(emptySpeechStopTicket),
                )
            }
            val release = AutoCloseable { stopGate.release(request) }
            // The wait is bounded by 500L in await's unit; an exception while waiting counts as
            // FAILED.
            val outcome = runCatching { request.ticket.await(500L) }.getOrDefault(SpeechOutcome.FAILED)
            // Any outcome other than COMPLETED releases the gate at once and returns null; on
            // COMPLETED the caller owns release and must close it to give the gate back.
            if (outcome != SpeechOutcome.COMPLETED) {
                release.close()
                null
            } else {
                release
            }
        }
        13 -> (receiver as SystemBusinessDateProvider).currentDate()
        14 -> (receiver as ListenerBridge).syncListener()
        // Kinds 15, 16 and 17 all just finish MainActivity.
        15 -> (receiver as MainActivity).finish()
        16 -> (receiver as MainActivity).finish()
        17 -> (receiver as MainActivity).finish()
        18 -> {
            val activity = receiver as MainActivity
            // The pending action and privacy job are cleared before the dialog is hidden, so no
            // queued privacy work runs after a rejection.
            activity.pendingPrivacyAction = null
            activity.privacyJob?.cancel()
            activity.privacyJob = null
            activity.hidePrivacyDialog()
            activity.privacyViewModel.setAccepted(false)
            (activity.application as ValmetiaNewApplication).onPrivacyAgreementRejected()
            Unit
        }
        19 -> (receiver as ValmetiaNewApplication).isPrivacyAgreementAccepted()
        20 -> {
            val activity = receiver as MainActivity
            (activity.application as ValmetiaNewApplication).onPrivacyAgreementAccepted()
            activity.refreshPrivacyState()
            if (
                shouldPromptLogin(
                    activity.userSettingsRepository.settings.value,
                    activity.accountStore.currentAccount() != null,
                )
            ) {
                activity.openLogin()
            }
            Unit
        }
        21 -> {
            val viewModel = receiver as UpdateViewModel
            // The check and the state change happen under the view model's lock, so two calls
            // cannot both move a non-busy state to STARTED and start two updates.
            val updateInfo = synchronized(viewModel) {
                if (viewModel.initialized) {
                    val current = viewModel.state.value
                    val info = current.info
                    if (info != null && !current.isBusy()) {
                        viewModel.state.update {
                            it.copy(
                                requestPending = true,
                                status = UpdateStatus.STARTED,
                                statusMessage = "",
                                errorMessage = null,
                            )
                        }
                        info
                    } else {
                        null
                    }
                } else {
                    null
                }
            }
            if (updateInfo != null) {
                // launchUpdate is called outside the lock, with onActionEvent passed as its
                // callback.
                viewModel.launchUpdate(updateInfo, viewModel::onActionEvent)
            }
            Unit
        }
        22 -> (receiver as PhotoReadActivity).finish()
        23 -> {
            val activity = receiver as PhotoReadActivity
            // Pressing the same control stops reading while speaking and otherwise reads the
            // recognized lines aloud.
            if (activity.speaking) activity.stopManualReading() else activity.speakRecognizedText(activity.recognizedLines)
            Unit
        }
        24 -> {
            val activity = receiver as PhotoReadActivity
            // The recognized lines are joined into one text, put on the clipboard as plain text
            // under a fixed label, and confirmed with a short toast.
            val text = activity.recognizedLines.joinLines()
            activity.getSystemService(ClipboardManager::class.java)
                .setPrimaryClip(ClipData.newPlainText("识别结果", text))
            Toast.makeText(activity, "文字已复制", Toast.LENGTH_SHORT).show()
            Unit
        }
        25 -> {
            val activity = receiver as PhotoReadActivity
            // Actions are disabled before the camera starts; each failure path below enables them
            // again, while on success they stay disabled.
            activity.setActionsEnabled(false)
            runCatching {
                // check throws when the directory neither could be created nor already exists,
                // which lands in the outer onFailure.
                val directory = File(activity.cacheDir, "photo-read").apply { check(mkdirs() || isDirectory) }
                val file = File.createTempFile("photo-read-", ".jpg", directory)
                activity.pendingCameraFile = file
                // The content URI uses the authority packageName plus ".fileprovider".
                FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", file)
            }.onSuccess { uri ->
                runCatching {
                    activity.cameraLauncher.launch(Intent(activity, PhotoReadCameraActivity::class.java).setData(uri))
                }.onFailure {
                    // If the camera activity cannot start, the temp file is deleted and the field
                    // cleared so no stale file is kept for a result.
                    activity.pendingCameraFile?.delete()
                    activity.pendingCameraFile = null
                    activity.setActionsEnabled(true)
                    Toast.makeText(activity, "未找到可用相机", Toast.LENGTH_SHORT).show()
                }
            }.onFailure {
                activity.setActionsEnabled(true)
                Toast.makeText(activity, "无法打开相机", Toast.LENGTH_SHORT).show()
            }
            Unit
        }
        26 -> {
            val activity = receiver as PhotoReadActivity
            activity.setActionsEnabled(false)
            runCatching {
                // The picker is limited to images; a launch failure restores the actions and shows
                // a toast.
                activity.galleryLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            }.onFailure {
                activity.setActionsEnabled(true)
                Toast.makeText(activity, "无法打开图片选择器", Toast.LENGTH_SHORT).show()
            }
            Unit
        }
        27 -> {
            val activity = receiver as PhotoReadActivity
            val uri = activity.imageUri
            // Reading starts only when an image is set and no read is running; isBusy is set
            // before the launch so a second tap is ignored.
            if (uri != null && !activity.isBusy) {
                activity.isBusy = true
                activity.setCropVisible(null)
                // page goes back to 0 and the job is kept in readingJob.
                activity.page = 0
                activity.readingJob = activity.lifecycleScope.launch { activity.readPhoto(uri) }
            }
            Unit
        }
        // Kind 28 returns the session manager's current token.
        28 -> (receiver as AuthRepository).sessionManager.getToken()
        else -> (receiver as PhotoReadCameraActivity).finish()
    }
}
