package app.remote

/**
 * 把已启用的分组及其已启用词条排序后整理成 PhraseGroupConfig 列表。
 */
internal class SubscriptionSyncLambda(
    private val repository: PhraseSyncManager,
) {
    /**
     * Default groups always come before custom groups. Each list is sorted on its own, so sorting
     * never moves a custom group ahead of a default one.
     */
    suspend operator fun invoke(): List<PhraseGroupConfig> {
        val auth = repository.authState()
        return auth.defaultGroups
            .sortedWith(SortComparator(12))
            .mapNotNull { group ->
                group.group?.takeIf { it.enabled }?.let { mapped ->
                    val enabledPhrases = group.phrases.filter { it.enabled }.sortedWith(SortComparator(14))
                    // A group is dropped when group is null or disabled. An enabled group with no
                    // enabled phrases still appears, with empty lists. phrases and entries are
                    // built from the same sorted list, so their indices match.
                    PhraseGroupConfig(
                        groupName = mapped.groupName,
                        phrases = enabledPhrases.map { it.phraseText },
                        groupId = mapped.id,
                        entries = enabledPhrases.map { entry -> PhraseItemConfig(content = entry.phraseText, phraseId = entry.id) },
                        isSystem = false,
                    )
                }
            } + auth.customGroups.sortedWith(SortComparator(13)).mapNotNull { group ->
                group.group?.takeIf { it.enabled }?.let { mapped ->
                    val enabledPhrases = group.phrases.filter { it.enabled }.sortedWith(SortComparator(15))
                    PhraseGroupConfig(
                        groupName = mapped.groupName,
                        phrases = enabledPhrases.map { it.phraseText },
                        groupId = mapped.id,
                        entries = enabledPhrases.map { entry -> PhraseItemConfig(content = entry.phraseText, phraseId = entry.id) },
                        isSystem = false,
                    )
                }
            }
    }
}
