package com.valmetia.newime.app

import android.os.SystemClock
import android.os.VibratorManager
import android.view.MotionEvent
import app.settings.backup.UserSettings
import android.text.InputType
import app.keyboard.ui.CandidateAction
import app.keyboard.ui.chooseCandidateAction
import app.settings.backup.ClipboardLayout
import app.settings.backup.InputMode2
import android.view.inputmethod.EditorInfo
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.jalvivel.contracts.InputMode
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowVibrator

/** The keyboard service with its input view on a text field, driven by tapping its keys. */
@RunWith(RobolectricTestRunner::class)
class ComposeImeServiceTest : KeyboardHarness() {
    @Before
    fun showKeyboard() = show {}

    @Test
    fun keyboardShowsItsKeysAndTypesIntoTheField() {
        tap("英文")
        assertTrue(labels().containsAll(listOf("1q", "a", "z", "英/中", "换行", "123")))
        "hi".forEach { tap(it.toString()) }
        tapSpace()
        tap("x")
        tap("⌫")
        tap("换行")
        assertEquals("hi \n", field.text.toString())
    }

    @Test
    fun startupBuildsTheServiceDependencies() {
        // By the time the keyboard shows, the startup (ComposeImeServiceStarter) has made them on the engine thread.
        listOf("aiTrialRepository", "candidateManager", "speechController").forEach { name ->
            val delegate = ComposeImeService::class.java.getDeclaredField("$name\$delegate").apply { isAccessible = true }
            assertTrue(name, (delegate.get(service) as Lazy<*>).isInitialized())
        }
    }

    @Test
    fun voiceLanguageDialogListsTheBackendsDialectsAndStoresTheChosenOne() {
        // The languages come from the app's remote config, as the local backend serves them once the privacy agreement is accepted.
        val server = backend.LocalBackend.startDefault()
        val application = RuntimeEnvironment.getApplication() as ValmetiaNewApplication
        try {
            application.userSettingsRepository.setPrivacyAgreementAccepted(true)
            application.startPrivacyRuntime()
            waitFor { service.voiceInputLanguages.value.isNotEmpty() }
            // The voice panel's language chip (the language in use) opens the dialog.
            tap("语音")
            tapDescribed("四川话")
            waitFor { labels().containsAll(listOf("语音语言", "普通话", "四川话", "闽南语", "关闭")) }
            tap("闽南语")
            assertEquals("闽南语", app.settings.backup.SettingsRepository(application).settings.value.voiceInputLanguage)
            assertFalse(labels().contains("语音语言"))
        } finally {
            application.revokePrivacyRuntime()
            server.stop()
        }
    }

    @Test
    fun pinyinShowsCandidatesAndCommitsTheTappedOne() {
        tap("拼音")
        "nihao".forEach { tap(it.toString()) }
        assertTrue(labels().toString(), labels().containsAll(listOf("你好", "确认")))
        tap("你好")
        assertEquals("你好", field.text.toString())
        // Delete takes back one letter of a composition, space commits the first candidate.
        "shij".forEach { tap(it.toString()) }
        tap("⌫")
        assertTrue(labels().toString(), labels().contains("是"))
        tapSpace()
        assertEquals("你好是", field.text.toString())
    }

    @Test
    fun candidateEndButtonExpandsTheCandidates() {
        tap("拼音")
        "nihao".forEach { tap(it.toString()) }
        val typed = service.uiState
        tapDescribed("ToggleCandidates")
        assertTrue(service.uiState.candidatesExpanded)
        tap("你好")
        assertEquals("你好", field.text.toString())
        assertFalse(service.uiState.candidatesExpanded)
        // Candidates with nothing composed (predictions) are cleared instead; no candidates, the keyboard hides.
        assertEquals(CandidateAction.ClearSuggestions, chooseCandidateAction(typed.copy(composing = "")))
        assertEquals(CandidateAction.HideKeyboard, chooseCandidateAction(typed.copy(candidates = emptyList())))
    }

    @Test
    fun nineKeyOffersSyllablesAndWords() {
        tap("九键")
        listOf("mno", "ghi", "'", "ghi", "abc", "mno").forEach(::tap)
        assertTrue(labels().toString(), labels().containsAll(listOf("你好", "ni")))
        tap("ni")
        tap("hao")
        tap("你好")
        assertEquals("你好", field.text.toString())
    }

    @Test
    fun nineKeyPreeditSpellsThePinyin() {
        tap("九键")
        // Before any syllable is chosen, the preedit bar shows the spelling Rime composed (t9_preedit.lua), not the digits.
        listOf("mno", "ghi", "ghi", "abc", "mno").forEach(::tap)
        assertTrue(labels().toString(), labels().contains("ni'hao"))
        // Enter types that spelling's letters.
        tap("确认")
        assertEquals("nihao", field.text.toString())
    }

    @Test
    fun strokeKeysOfferTheirCharacter() {
        tap("笔画")
        tap("一")
        tap("丨")
        tap("十")
        assertEquals("十", field.text.toString())
    }

    @Test
    fun numberAndSymbolLayoutsCommitTheirKeys() {
        tap("123")
        assertTrue(labels().containsAll(listOf("1", "0", "返回")))
        tap("7")
        tap("返回")
        // Back to the keyboard it came from: the handwriting pad.
        assertTrue(described("手写区") != null)
        tap("符号")
        tap("中文")
        tap("，")
        tap("表情")
        tap("\ud83d\udc4d")
        assertEquals("7，\ud83d\udc4d", field.text.toString())
    }

    @Test
    fun numberKeyboardsBottomRowTypesZeroAndThePointAndOpensTheSymbols() {
        // The first commit's NumberBottomKeyRow: 符号, back, 0, the decimal point and enter.
        tap("123")
        tap("0")
        tap(".")
        tap("5")
        tap("符号")
        assertEquals(app.dispatch.InputMethod.Symbols, service.uiState.keyboardMode)
        assertEquals("0.5", field.text.toString())
    }

    @Test
    fun numberKeyboardGoesBackToItsKeyboardAfterAPanel() {
        tap("英文")
        tap("123")
        tap("剪贴板")
        tapDescribed("返回键盘")
        tap("返回")
        assertEquals(app.dispatch.InputMethod.English, service.uiState.keyboardMode)
    }

    @Test
    fun quickPunctuationKeysTypeTheModesMarks() {
        tap("拼音")
        tap("，")
        tap("英文")
        tap(".")
        assertEquals("，.", field.text.toString())
    }

    @Test
    fun languageKeySwitchesToEnglishAndBack() {
        // The first commit's bottom row (BottomKeyRow): on the handwriting pad its language key sets the pad's half or full screen.
        tap("半/全")
        assertTrue(service.settingsRepository.settings.value.handwritingExpanded)
        tap("拼音")
        tap("中/英")
        assertEquals(app.dispatch.InputMethod.English, service.uiState.keyboardMode)
        tap("英/中")
        assertEquals(app.dispatch.InputMethod.Pinyin26, service.uiState.keyboardMode)
    }

    @Test
    fun languageKeyGoesBackToItsKeyboardAfterAPanel() {
        tap("九键")
        tap("中/英")
        tap("剪贴板")
        tapDescribed("返回键盘")
        tap("英/中")
        assertEquals(app.dispatch.InputMethod.PinyinT9, service.uiState.keyboardMode)
    }

    @Test
    fun bracketWrapsTheSelection() {
        tap("英文")
        "ab".forEach { tap(it.toString()) }
        field.setSelection(0, 2)
        tap("符号")
        tap("括号")
        tap("《")
        assertEquals("《ab》", field.text.toString())
    }

    @Test
    fun symbolKeyboardDeletesAndGoesBack() {
        tap("英文")
        tap("a")
        tap("符号")
        tap("退格")
        tapDescribed("返回")
        assertEquals("", field.text.toString())
        assertTrue(labels().contains("a"))
    }

    @Test
    fun holdingALetterOffersItsOptionsAndTypesThePickedOne() {
        tap("英文")
        // Held past the settings' long-press time, the key offers its upper case, its hint and its lower case;
        // slid a key to the left and released there: the upper case is typed.
        holdAndSlide(described("t")!!.boundsInRoot, listOf("T", "5", "t"), -1)
        assertEquals("T", field.text.toString())
    }

    @Test
    fun shiftTypesOneCapitalAndItsLockKeepsThemUntilTappedOff() {
        tap("英文")
        // The letter keys show the case they type: upper case for the one letter after a shift tap.
        tap("⇧")
        "Hello".forEach { tap(it.toString()) }
        tapSpace()
        tap("⇧")
        tap("⇧")
        "OK".forEach { tap(it.toString()) }
        tap("⇪")
        tap("a")
        assertEquals("Hello OKa", field.text.toString())
    }

    /** Holds the letter key at [key] until it offers [options], then slides [keys] key widths and lifts there. */
    private fun holdAndSlide(key: Rect, options: List<String>, keys: Int) {
        var time = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float) {
            root().view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, key.center.y, 0))
            ShadowLooper.idleMainLooper()
        }
        touch(MotionEvent.ACTION_DOWN, key.center.x)
        Thread.sleep(UserSettings().longPressTimeoutMs.toLong())
        waitFor { labels().containsAll(options) }
        time += 600
        touch(MotionEvent.ACTION_MOVE, key.center.x + keys * key.width)
        touch(MotionEvent.ACTION_UP, key.center.x + keys * key.width)
    }

    @Test
    fun pickingAHeldLettersOwnLetterInPinyinJoinsTheComposition() {
        tap("拼音")
        tap("n")
        // Slid a key to the right: the lower case, the key's own letter, is typed as a tap would type it.
        holdAndSlide(nodes().first { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("i") }.boundsInRoot, listOf("I", "8", "i"), 1)
        settle()
        assertEquals("ni", service.uiState.composing)
        assertEquals("", field.text.toString())
    }

    @Test
    fun enterRunsTheEditorActionWithItsLabel() {
        controller.destroy()
        var action = -1
        show {
            isSingleLine = true
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            setOnEditorActionListener { _, actionId, _ -> action = actionId; true }
        }
        tap("搜索")
        assertEquals(EditorInfo.IME_ACTION_SEARCH, action)
    }

    @Test
    fun emojiKeyboardsEnterRunsTheEditorAction() {
        controller.destroy()
        var action = -1
        show {
            isSingleLine = true
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            setOnEditorActionListener { _, actionId, _ -> action = actionId; true }
        }
        tap("Emoji")
        tap("搜索")
        assertEquals(EditorInfo.IME_ACTION_SEARCH, action)
    }

    @Test
    fun keyboardOpensOnTheDefaultKeyboardSetting() {
        controller.destroy()
        // The app's settings (its one repository, which the next keyboard is handed).
        service.settingsRepository.setDefaultKeyboard(InputMode2.PinyinT9)
        show {}
        assertTrue(labels().containsAll(listOf("abc", "wxyz")))
    }

    @Test
    fun keysVibrateAsTheSettingsSay() {
        val app = RuntimeEnvironment.getApplication()
        val vibrator = Shadows.shadowOf(app.getSystemService(VibratorManager::class.java)!!.defaultVibrator)
        tap("英文")
        tap("q")
        assertTrue(vibrator.isVibrating)
        assertEquals(10L, vibrator.milliseconds)
        ShadowVibrator.reset()
        // The app's feedback page turns vibration off in the app's settings; the keyboard that is showing follows.
        val appSettings = ((app as dagger.hilt.internal.GeneratedComponentManager<*>).generatedComponent() as app.ui3.RecomposeModifier0)
            .settingsRepositoryProvider.get()
        appSettings.update({ putInt("vibration_amplitude", 0) }) { it.copy(vibrationAmplitude = 0) }
        settle()
        tap("q")
        assertFalse(vibrator.isVibrating)
    }

    @Test
    fun keysShrinkWhilePressedAsTheSettingsSay() {
        // The key's width while held (a press that is then cancelled), over its width at rest.
        fun pressedScale(): Float {
            val key = { nodes().first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") == "123" }.boundsInRoot }
            val rest = key()
            val time = android.os.SystemClock.uptimeMillis()
            root().view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, rest.center.x, rest.center.y, 0))
            org.robolectric.shadows.ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS)
            val held = key().width / rest.width
            root().view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 300, android.view.MotionEvent.ACTION_CANCEL, rest.center.x, rest.center.y, 0))
            settle()
            return held
        }
        assertTrue(pressedScale() < 0.95f)
        // The app's feedback page's 无动画, as it stores it.
        service.settingsRepository.update({ putBoolean("keyboard_press_animation_enabled", false) }) { it.copy(keyboardPressAnimationEnabled = false) }
        settle()
        assertEquals(1f, pressedScale(), 0.01f)
    }

    @Test
    fun settingsMenuOpensTheAppPage() {
        tap("设置")
        tap("皮肤")
        val started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("com.valmetia.newime.app.MainActivity", started.component!!.className)
        assertEquals("Skin", started.getStringExtra("open_ime_destination"))
    }

    @Test
    fun settingsMenuLeavesOutTheEntryOfAFeatureTheRemoteFlagsSwitchOff() {
        tap("设置")
        assertTrue(labels().toString(), labels().contains("拍照识图"))
        // As the config server serves it: photo reading switched off.
        service.appConfigRepository.rawConfigFlow.value = mapOf("IME_FEATURE_FLAGS" to """{"photoReadEnabled":false}""")
        repeat(20) { if (labels().contains("拍照识图")) { Thread.sleep(50); settle() } }
        assertFalse(labels().toString(), labels().contains("拍照识图"))
        assertTrue(labels().toString(), labels().containsAll(listOf("语音点读", "音色设置")))
    }

    @Test
    fun settingsMenuIsTheRemoteMenuOfItemsWithTheirOwnIcon() {
        // As the config server serves it: an item whose icon is not its action's is dropped.
        val remote = """{"items":[{"title":"换肤","icon":"ic_keyboard_settings_skin","action":"skin"},{"title":"升级","icon":"ic_other","action":"upgrade"}]}"""
        fun serve(menu: String, shown: String) {
            service.appConfigRepository.rawConfigFlow.value = mapOf("IME_KEYBOARD_SETTINGS_MENU" to menu)
            repeat(20) { if (!labels().contains(shown)) { Thread.sleep(50); settle() } }
        }
        tap("设置")
        serve(remote, "换肤")
        assertFalse(labels().toString(), labels().contains("升级") || labels().contains("教程"))
        // With no item left (and no bundled menu), the built-in menu is shown.
        serve("""{"items":[{"title":"换肤","icon":"ic_other","action":"skin"}]}""", "教程")
        assertFalse(labels().toString(), labels().contains("换肤"))
        serve(remote, "换肤")
        tap("换肤")
        assertEquals("Skin", Shadows.shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.getStringExtra("open_ime_destination"))
    }

    @Test
    fun emojiPanelTypesAnEmojiFromTheRemoteTabs() {
        // As the config server serves the tabs (IME_KEYBOARD_EMOJI_TABS).
        service.appConfigRepository.rawConfigFlow.value =
            mapOf("IME_KEYBOARD_EMOJI_TABS" to """{"tabs":[{"title":"手势","source":"people"},{"title":"派对","source":"activity"}]}""")
        repeat(20) { if (service.emojiTabs.value.isEmpty()) { Thread.sleep(50); settle() } }
        val mode = service.engine.state.keyboardMode
        tap("Emoji")
        assertTrue(labels().toString(), labels().containsAll(listOf("手势", "派对", "👍")) && !labels().contains("常用"))
        tap("派对")
        tap("🎉")
        assertEquals("🎉", field.text.toString())
        tap("返回")
        assertEquals(mode, service.engine.state.keyboardMode)
    }

    @Test
    fun emojiTabsThatDoNotParseFallBackToTheBuiltInTabs() {
        fun serve(tabs: String, empty: Boolean) {
            service.appConfigRepository.rawConfigFlow.value = mapOf("IME_KEYBOARD_EMOJI_TABS" to tabs)
            repeat(20) { if (service.emojiTabs.value.isEmpty() != empty) { Thread.sleep(50); settle() } }
        }
        serve("""{"tabs":[{"title":"手势","source":"people"}]}""", false)
        serve("""{"tabs":[{"title":""", true)
        tap("Emoji")
        assertTrue(labels().toString(), labels().containsAll(listOf("常用", "热门", "活动", "😂")) && !labels().contains("手势"))
    }

    @Test
    fun emojiTabsArrivingWhileThePanelShowsReplaceTheBuiltInTabs() {
        tap("Emoji")
        assertTrue(labels().contains("常用"))
        // The config server's tabs arrive while the built-in 常用 tab is chosen: the panel shows the new first tab.
        service.appConfigRepository.rawConfigFlow.value =
            mapOf("IME_KEYBOARD_EMOJI_TABS" to """{"tabs":[{"title":"手势","source":"people"}]}""")
        repeat(20) { if (service.emojiTabs.value.isEmpty()) { Thread.sleep(50); settle() } }
        assertTrue(labels().toString(), labels().containsAll(listOf("手势", "👍")) && !labels().contains("常用"))
    }

    @Test
    fun emojiInputSwitchedOffClosesTheEmojiPanel() {
        // The input settings page's emoji switch, as the app stores it.
        service.settingsRepository.update({ putBoolean("emoji_input_enabled", false) }) { it.copy(emojiInputEnabled = false) }
        settle()
        tap("Emoji")
        assertTrue(labels().toString(), labels().contains("Emoji 输入已关闭") && !labels().contains("😂"))
    }

    @Test
    fun settingsPanelPicksTheDefaultKeyboard() {
        tap("设置")
        tap("键盘设置")
        tap("拼音26键")
        assertEquals(InputMode2.Pinyin26, service.settingsRepository.settings.value.defaultKeyboard)
        // The choice closes the picker: the menu grid is back.
        assertTrue(labels().contains("皮肤"))
        tap("键盘设置")
        tapDescribed("返回键盘设置")
        assertTrue(labels().contains("皮肤"))
    }

    @Test
    fun passwordFieldTypesInPrivate() {
        controller.destroy()
        show { inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD }
        tap("拼音")
        tap("n")
        val options = service.engine.session!!.options
        assertEquals(listOf(InputMode.PINYIN_26_KEY, false, false), listOf(options.mode, options.isUserLearningEnabled, options.isPostCommitPredictionEnabled))
        // Nor is the clipboard recorded while private input is shown.
        service.settingsRepository.setPrivacyAgreementAccepted(true)
        settle()
        copy("会议改到三点")
        assertTrue(service.clipboardState.history.isEmpty())
    }

    @Test
    fun handwritingOnThePadOffersAndCommitsTheCharacter() {
        writeOne()
        tap("一")
        assertEquals("一", field.text.toString())
    }

    @Test
    fun handwritingStrokeRunningPastThePadIsStillRecognized() {
        // From a tenth of the pad's width to its last move, past its right edge (over the delete key).
        writeOne(step = 0.12f)
        assertEquals(null, service.uiState.errorMessage)
        tap("一")
        assertEquals("一", field.text.toString())
    }

    @Test
    fun handwritingKeyboardDeletesBesideThePad() {
        tap("英文")
        "ab".forEach { tap(it.toString()) }
        tap("手写")
        writeOne()
        // With the pad's candidates shown, delete clears the pad; then it deletes before the cursor.
        tap("⌫")
        assertTrue(service.uiState.candidates.isEmpty())
        tap("⌫")
        assertEquals("a", field.text.toString())
    }

    private fun copy(text: String) {
        val clipboard = service.getSystemService(android.content.ClipboardManager::class.java)!!
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("copied", text))
        settle()
    }

    @Test
    fun clipboardEntryIsCommittedFromThePanelAndOffered() {
        service.settingsRepository.setPrivacyAgreementAccepted(true)
        settle()
        copy("会议改到三点")
        copy("明天见")
        // The newest copy is offered above the keys; the panel lists the history, newest first.
        assertTrue(labels().contains("明天见"))
        tap("剪贴板")
        assertEquals(listOf("明天见", "会议改到三点"), labels().filter { it == "明天见" || it == "会议改到三点" })
        tap("会议改到三点")
        assertEquals("会议改到三点", field.text.toString())
        // The offered copy, once used, is not offered again for the same clip.
        tapDescribed("返回键盘")
        tap("明天见")
        assertEquals("会议改到三点明天见", field.text.toString())
        service.clipboardRuntime.updateHistoryFromClip()
        settle()
        assertEquals(null, service.clipboardState.suggestion)
    }

    @Test
    fun clipboardPanelFollowsTheClipboardSettings() {
        tap("剪贴板")
        assertTrue(labels().contains("暂无剪贴板内容"))
        tapDescribed("返回键盘")
        service.settingsRepository.setPrivacyAgreementAccepted(true)
        service.settingsRepository.setClipboardSettings(true, 50, true, ClipboardLayout.GRID)
        settle()
        copy("第一行\n第二行")
        // The grid shows a line break as \n; the entry is typed as it was copied.
        tap("剪贴板")
        tap("第一行\\n第二行")
        assertEquals("第一行\n第二行", field.text.toString())
        service.settingsRepository.setClipboardSettings(false, 50, true, ClipboardLayout.GRID)
        settle()
        assertTrue(labels().contains("剪贴板记录已关闭"))
    }

    @Test
    fun clipboardKeepsNothingWithoutConsentNorVerificationCodes() {
        copy("会议改到三点")
        assertTrue(service.clipboardState.history.isEmpty())
        service.settingsRepository.setPrivacyAgreementAccepted(true)
        settle()
        copy("483920")
        assertEquals(listOf("会议改到三点"), service.clipboardState.history)
        assertEquals(null, service.clipboardState.suggestion)
    }

    @Test
    fun phrasesPanelTypesTheTappedPhraseAndCloses() {
        // The common phrases as the app saves them (its content file).
        val name = app.ui3.AppEnvConfig.environment.resolve("valmetia_new_content")
        service.getSharedPreferences(name, 0).edit().putString(
            "phrase_groups",
            """[{"name":"工作","phrases":["收到，马上处理"]},{"name":"问候","phrases":["早上好"]}]""",
        ).commit()
        tap("常用语")
        tap("问候")
        tap("早上好")
        assertEquals("早上好", field.text.toString())
        assertTrue(labels().contains("123"))
    }

    @Test
    fun phrasesPanelShowsAPhraseSavedTwice() {
        val name = app.ui3.AppEnvConfig.environment.resolve("valmetia_new_content")
        service.getSharedPreferences(name, 0).edit().putString("phrase_groups", """[{"name":"问候","phrases":["早上好","早上好"]}]""").commit()
        tap("常用语")
        assertEquals(2, labels().count { it == "早上好" })
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun installedSelectedSkinShowsOnTheKeyboard() {
        // The skin chosen in the app reaches the keyboard that is showing, through its runtime config (config.skin).
        service.settingsRepository.update({ putString("keyboard_skin_id", "ocean") }) { it.copy(keyboardSkinId = "ocean") }
        settle()
        // A built-in skin has no document: the default palette.
        assertEquals(0xFFE3E6EB.toInt(), pixel(2, 2))
        installOceanSkin()
        waitFor { pixel(2, 2) == 0xFF223344.toInt() }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun installedSkinsBackgroundImageShowsUnderTheKeys() {
        // The skin's keyboard surface carries a background image (solid magenta): the keyboard shows it, not the surface colour.
        service.settingsRepository.update({ putString("keyboard_skin_id", "ocean") }) { it.copy(keyboardSkinId = "ocean") }
        installOceanSkin(""","surfaces":{"keyboard":{"color":"#223344","background":{"asset":"assets/keyboard.png"}},"voice":{"inheritKeyboard":true,"color":"#223344"}}""",
            mapOf("assets/keyboard.png" to magentaPng()))
        waitFor { pixel(2, 2) == android.graphics.Color.MAGENTA }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun installedSkinsKeyImageShowsOnItsKey() {
        // The skin gives the 26-key layout's space key (pinyin26.space) its own background image (solid magenta): that key draws it.
        tap("拼音")
        service.settingsRepository.update({ putString("keyboard_skin_id", "ocean") }) { it.copy(keyboardSkinId = "ocean") }
        installOceanSkin(""","keyVisualOverrides":{"pinyin26.space":{"background":{"asset":"assets/space.png"}}}""", mapOf("assets/space.png" to magentaPng()))
        val space = { spaceKey() }
        waitFor { space().let { pixel(it.left.toInt() + 6, it.center.y.toInt()) } == android.graphics.Color.MAGENTA }
        // Keys the skin gives no image keep the key colour.
        val numbers = nodes().first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") == "123" }.boundsInRoot
        assertTrue(pixel(numbers.left.toInt() + 6, numbers.center.y.toInt()) != android.graphics.Color.MAGENTA)
    }

    @Test
    @Config(shadows = [CapturingSoundPool::class])
    fun keysSoundAsTheSettingsSay() {
        service.settingsRepository.update({ putString("keyboard_skin_id", "ocean") }) { it.copy(keyboardSkinId = "ocean") }
        installOceanSkin(""","feedback":{"soundAsset":"assets/keypress.ogg"}""", mapOf("assets/keypress.ogg" to byteArrayOf(4, 5, 6)))
        settle()
        tap("英文")
        // The skin's sound is loaded ahead of the presses; once the pool has it, a key press plays it.
        val pool = CapturingSoundPool.last!!
        val sound = pool.loadedPaths.single()
        assertTrue(sound.endsWith("keypress.ogg"))
        pool.notifyPathLoaded(sound, true)
        tap("q")
        assertTrue(pool.wasPathPlayed(sound))
        // The app's feedback page turns the key sound off; the keyboard that is showing follows.
        service.settingsRepository.update({ putInt("sound_volume", 0) }) { it.copy(soundVolume = 0) }
        settle()
        val quiet = CapturingSoundPool.last!!
        quiet.notifyPathLoaded(sound, true)
        quiet.clearPlayed()
        tap("q")
        assertFalse(quiet.wasPathPlayed(sound))
    }

    @Test
    fun aiReplyTextIsTypedWithTheKeysThroughItsInputBarAndSent() {
        tap("英文")
        tap("AI回复")
        tap("点击输入要回复的内容")
        // The input bar stands over the keys; typed text and delete act on the text to answer, not the field.
        "hey".forEach { tap(it.toString()) }
        tap("⌫")
        assertTrue(labels().containsAll(listOf("he", "取消", "确认")))
        assertEquals("", field.text.toString())
        tap("确认")
        tap("发送")
        assertEquals("he", field.text.toString())
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp") // a phone's height, so that the panel's reply styles have room under the field
    fun aiReplyWritesAReplyToTheCopiedTextOnlyWithTrialOrMembership() {
        val server = backend.LocalBackend.startDefault()
        try {
            app.remote.BackendSupport.wireNetwork(service)
            service.settingsRepository.setPrivacyAgreementAccepted(true)
            copy("今晚一起吃饭吗")
            tap("AI回复")
            waitFor { labels().contains("礼貌") }
            assertTrue(labels().contains("今晚一起吃饭吗"))
            // Without the AI trial or membership no reply is written: the gate's message shows in the input bar over the panel.
            tap("礼貌")
            waitFor { !service.aiReplyState.value.loading }
            assertTrue(labels().contains("开通会员后可使用AI帮你回复"))
            assertTrue(labels().contains("今晚一起吃饭吗") && !service.aiReplyState.value.isGenerated)
            // The test's own call: the server grants this account membership.
            server.accountOf(service.sessionStorage.getSession().token)!!.vipEndSeconds = System.currentTimeMillis() / 1000 + 86_400
            tap("礼貌")
            waitFor { service.aiReplyState.value.isGenerated }
            tap("发送")
            assertEquals("好的，关于“今晚一起吃饭吗”，我明白了，谢谢！", field.text.toString())
        } finally {
            server.stop()
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun photoReadFromTheSettingsMenuOpensTheMemberPanelUntilTheAccountIsAMember() {
        val server = backend.LocalBackend.startDefault()
        val started = Shadows.shadowOf(RuntimeEnvironment.getApplication())
        try {
            app.remote.BackendSupport.wireNetwork(service)
            kotlinx.coroutines.runBlocking { service.authRepository.ensureSession() }
            // A guest's 拍照识图 opens the member panel, not the photo page.
            tap("设置")
            tap("拍照识图")
            assertEquals(app.dispatch.PanelType.Member, service.uiState.toolbarPanel)
            assertEquals(null, started.nextStartedActivity)
            // The test's own call: the server grants this account membership; a membership refresh on the keyboard's account takes it in.
            server.accountOf(service.sessionStorage.getSession().token)!!.vipEndSeconds = System.currentTimeMillis() / 1000 + 86_400
            val runtime = app.config2.BusinessApiRuntime().apply { publish(app.config2.RemoteConfigHolder(app.remote.BackendSupport.BASE_URL, emptyMap())) }
            val refresh = kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.IO) { reward.MembershipManager(service.authRepository, runtime).refreshMembership() }
            waitFor { refresh.isCompleted }
            tap("关闭")
            tap("设置")
            tap("拍照识图")
            assertEquals("PhotoRead", started.nextStartedActivity.getStringExtra("open_ime_destination"))
        } finally {
            server.stop()
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun memberPanelShowsThePlansAndItsChoiceOpensTheMemberPage() {
        val server = backend.LocalBackend.startDefault()
        try {
            app.remote.BackendSupport.wireNetwork(service)
            // A guest's account row offers the login page.
            tap("设置")
            tap("立即登录")
            assertEquals("Login", Shadows.shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.getStringExtra("open_ime_destination"))
            // Signed in (the test's own sign-in), the account row's member button opens the member panel.
            kotlinx.coroutines.runBlocking {
                service.authRepository.ensureSession()
                service.authRepository.validateCredentials("13800000021")
                val code = synchronized(server.smsLog) { server.smsLog.last { it[0] == "13800000021" }[1] }
                service.authRepository.loginWithCredentials("13800000021", code)
            }
            settle()
            tap("开通会员")
            waitFor { labels().any { it.startsWith("月度会员¥15") } }
            tap("¥15立即开通")
            val started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            assertEquals("Member", started.getStringExtra("open_ime_destination"))
            // The free member is chosen on the panel; its button then opens the free-membership page.
            tap("免费会员¥0看广告免费领取")
            tap("看广告免费领取")
            assertEquals("FreeMember", Shadows.shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.getStringExtra("open_ime_destination"))
            tap("关闭")
            assertEquals(app.dispatch.PanelType.None, service.uiState.toolbarPanel)
        } finally {
            server.stop()
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun memberPanelWithoutTheServerShowsTheErrorAndRetries() {
        app.remote.BackendSupport.wireNetwork(service)
        service.handleAction(app.dispatch.OpenPanel(app.dispatch.PanelType.Member))
        // A page saved by an earlier load may stay shown beside the error.
        waitFor(600) { labels().contains("重试") }
        val server = backend.LocalBackend.startDefault()
        try {
            tap("重试")
            waitFor(600) { !labels().contains("重试") && labels().any { it.startsWith("月度会员¥15") } }
        } finally {
            server.stop()
        }
    }

    @Test
    fun eachNewFieldOpensOnTheDefaultKeyboardWithNoPanel() {
        // The default changes while the service lives (its settings panel, or the offer after quick switches).
        service.settingsRepository.setDefaultKeyboard(InputMode2.PinyinT9)
        tap("英文")
        service.handleAction(app.dispatch.OpenPanel(app.dispatch.PanelType.Clipboard))
        // The same field restarting keeps the keyboard; the next field opens on the default, its panel closed.
        service.onStartInputView(EditorInfo(), true)
        settle()
        assertEquals(app.dispatch.InputMethod.English, service.uiState.keyboardMode)
        service.onFinishInputView(true)
        service.onStartInputView(EditorInfo(), false)
        settle()
        assertEquals(app.dispatch.PanelType.None, service.uiState.toolbarPanel)
        assertTrue(labels().containsAll(listOf("abc", "wxyz")))
    }

    @Test
    fun codeFieldInCapitalsIsPrivateAndATextFieldIsNotNumeric() {
        service.onStartInputView(EditorInfo().apply { hintText = "Verification Code" }, false)
        assertTrue(service.imeSuppressed)
        val text = app.ui3.fromEditorInfo(EditorInfo().apply { inputType = InputType.TYPE_CLASS_TEXT })
        assertFalse(app.ui3.isNumericInput(text))
        assertTrue(app.ui3.isNumericInput(text.copy(inputType = InputType.TYPE_CLASS_PHONE)))
    }
}

/** Robolectric's SoundPool, keeping the last pool that loaded a file and the paths it loaded. */
@org.robolectric.annotation.Implements(android.media.SoundPool::class)
class CapturingSoundPool : org.robolectric.shadows.ShadowSoundPool() {
    val loadedPaths = mutableListOf<String>()

    @org.robolectric.annotation.Implementation
    override fun load(path: String, priority: Int): Int {
        last = this
        loadedPaths += path
        return super.load(path, priority)
    }

    companion object {
        var last: CapturingSoundPool? = null
    }
}
