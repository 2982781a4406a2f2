/*
 * Acts as a numbered factory: each instance builds or fetches one application object, chosen by
 * order, when invoked. Orders 0, 1, 10 and 19 assemble SettingsRepository, ComposableLabel,
 * ContactsSyncState and SettingsDispatcher. These nest further ProviderFactory instances (11 to
 * 16, and 12) as suppliers, so those values are computed on each call rather than when the object
 * is built. Orders 2 to 9 and 18 delegate to the application's providers, and 11 to 13 return
 * current state snapshots. Orders 14 and 15 have side effects on the stored contacts.
 */
package app.ui3

import android.provider.ContactsContract
import app.flows.PromotionCombineLambda
import app.ime.ContactsStateUpdate
import app.settings.backup.SettingsBuilder
import app.ui2.DispatchingFunction2
import app.themes.ThemeCombineLambda
import com.jalvivel.basicinput.BasicInputSdk
import com.jalvivel.basicinput.ContactRecord
import com.valmetia.newime.app.ValmetiaNewApplication
import kotlinx.coroutines.flow.combine

internal class ProviderFactory(
    private val owner: ValmetiaNewApplication,
    private val order: Int,
) : () -> Any? {
    /**
     * Any order outside 0 to 19 falls to the else branch.
     */
    override fun invoke(): Any? = when (order) {
        0 -> {
            // The context must be set on the builder before the builder is handed to
            // SettingsRepository.
            val builder = SettingsBuilder()
            builder.context = owner.applicationContext
            SettingsRepository(builder)
        }

        // ProviderFactory(owner, 11) gives the label a supplier that reads the current foldable
        // state on each call, not a value captured now.
        1 -> ComposableLabel(
            owner.appScope,
            owner.themeRepository.themeState,
            MappedStateFlow(owner.userRepository.userFlow, 4),
            owner.validatedNetworkMonitor.validatedState,
            J3.S(
                owner.promotionRepository.promotionState,
                owner.userRepository.userFlow,
                PromotionCombineLambda(3, 5, null),
            ),
            owner.appContentRepository::prewarmLocalContent,
            LaunchTaskLambda(owner, null),
            BackgroundTaskLambda(owner, null),
            listOf(
                AppPreloadCoroutine(owner, null),
                PreloadStatusJob(owner),
                PreloadSuspendLambda(owner, null),
                NativeAdPreloadCoroutine(owner, null),
            ),
            ProviderFactory(owner, 11),
            combine(
                owner.foldableDeviceManager.states,
                owner.keyboardSettingsRepository.settings,
                owner.appContentRepository.promotedState(),
                ThemeCombineLambda(4, 4, null),
            ),
            owner.remoteImageCache::preload,
        )

        // Orders 2 to 9 return whatever the application's providers return, so any caching is
        // decided there.
        2 -> owner.mineRemoteRepositoryProvider.get()
        3 -> owner.speechCoordinatorProvider.get()
        4 -> owner.remoteImageCacheProvider.get()
        5 -> owner.openContentRepositoryProvider.get()
        6 -> owner.phraseRepositoryProvider.get()
        7 -> owner.aiReplyRepositoryProvider.get()
        8 -> owner.memberRemoteRepositoryProvider.get()
        9 -> owner.validatedNetworkMonitorProvider.get()
        // ContactsSyncState gets suppliers for the contacts setting (13), a full import (14),
        // clearing (15), and the cleanup state file (16, passed through K2.T).
        10 -> ContactsSyncState(
            owner.appScope,
            ProviderFactory(owner, 13),
            owner.userSettingsRepository::setContactsUsageEnabled,
            ProviderFactory(owner, 14),
            ProviderFactory(owner, 15),
            K2.T(ProviderFactory(owner, 16)),
            DispatchingFunction2(27),
        )

        // Orders 11 to 13 read .value, so each invocation returns the snapshot at that moment.
        11 -> owner.foldableDeviceManager.states.value
        12 -> owner.userSettingsRepository.settings.value
        13 -> owner.userSettingsRepository.settings.value.contacts
        14 -> {
            // Because buildList is used, size in the loop counts the records added so far.
            val contacts = buildList {
                // The query has no selection or sort and projects only the name and number
                // columns; a null cursor leaves the list empty.
                val cursor = owner.contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    arrayOf("display_name", "data1"),
                    null,
                    null,
                    null,
                )
                // use closes the cursor even if a column lookup throws.
                cursor?.use { rows ->
                    val nameColumn = rows.getColumnIndexOrThrow("display_name")
                    val numberColumn = rows.getColumnIndexOrThrow("data1")
                    // Import at most 20000 contacts.
                    while (rows.moveToNext() && size < 20000) {
                        val name = rows.getString(nameColumn) ?: ""
                        val number = rows.getString(numberColumn) ?: ""
                        // Null columns become empty strings first, so both missing and blank
                        // values cause the row to be skipped.
                        val record = if (!name.isBlank() && !number.isBlank()) {
                            ContactRecord(name, number)
                        } else {
                            null
                        }
                        if (record != null) {
                            add(record)
                        }
                    }
                }
            }
            // The stored contacts are replaced wholesale; an empty query result clears them.
            BasicInputSdk.contacts(owner).replaceAll(contacts)
            // The flag is set only after the replacement returns.
            ContactsStateUpdate.updated.set(true)
            Unit
        }

        15 -> {
            // Clearing uses the same replacement and flag as an import, with an empty list.
            BasicInputSdk.contacts(owner).replaceAll(emptyList())
            ContactsStateUpdate.updated.set(true)
            Unit
        }

        // resolve only builds the path; no file is created here.
        16 -> owner.noBackupFilesDir.resolve("contacts_cleanup_state")
        17 -> owner.isImeReady
        18 -> owner.authRepositoryProvider.get()
        // SettingsDispatcher gets supplier 12, so it reads the current settings snapshot on each
        // call.
        19 -> SettingsDispatcher(
            ProviderFactory(owner, 12),
            OpenCategory(owner, 0),
            owner.userSettingsRepository::setSpeech,
            owner.userSettingsRepository::compareAndSetSpeechSelection,
            ImeVisibilityTracker(16),
        )

        else -> owner.themeRepository.themeState.value.isAutoNight && owner.appContentRepository.snapshot().options.enabled
    }
}
