/*
 * Builds the phrase group list from the auth state. Default groups come first and are marked not
 * editable; custom groups follow and are marked editable.
 */
package app.remote

import app.config2.PhraseGroupConfig
import app.config2.PhraseItemConfig

/**
 * 把已启用的分组及其已启用词条排序后整理成 PhraseGroupConfig 列表。
 */
internal class SubscriptionSyncLambda(
    private val repository: PhraseSyncManager,
) {
    suspend operator fun invoke(): List<PhraseGroupConfig> {
        val auth = repository.authState()
        // Sorting happens before filtering, and a null sortOrder sorts ahead of any number. Groups
        // whose group is null or disabled are dropped after sorting.
        return auth.defaultGroups
            .sortedBy { it.group?.sortOrder }
            .mapNotNull { group ->
                group.group?.takeIf { it.enabled }?.let { mapped ->
                    val enabledPhrases = group.phrases.filter { it.enabled }.sortedBy { it.sortOrder }
                    // phrases and phraseItems come from the same filtered, sorted list, so their
                    // positions match. For example, phrases with sortOrder 2, 1 (disabled) and 0
                    // become [0, 2].
                    PhraseGroupConfig(
                        name = mapped.groupName,
                        phrases = enabledPhrases.map { it.phraseText },
                        id = mapped.id,
                        phraseItems = enabledPhrases.map { entry -> PhraseItemConfig(text = entry.phraseText, id = entry.id) },
                        editable = false,
                    )
                }
            } + auth.customGroups.sortedBy { it.group?.sortOrder }.mapNotNull { group ->
                group.group?.takeIf { it.enabled }?.let { mapped ->
                    val enabledPhrases = group.phrases.filter { it.enabled }.sortedBy { it.sortOrder }
                    PhraseGroupConfig(
                        name = mapped.groupName,
                        phrases = enabledPhrases.map { it.phraseText },
                        id = mapped.id,
                        phraseItems = enabledPhrases.map { entry -> PhraseItemConfig(text = entry.phraseText, id = entry.id) },
                        editable = true,
                    )
                }
            }
    }
}
