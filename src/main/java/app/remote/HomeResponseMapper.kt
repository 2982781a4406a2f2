/*
 * Converts the home response into domain content. Enabled tabs, skins and voice readings are
 * sorted by sortOrder and mapped to config types, and enabled phrase groups become non-editable
 * phrase groups. Every list is copied into an ArrayList for RemoteHomeContent.
 */
package app.remote

import app.config2.HomeTab
import app.config2.HomeTab2
import app.config2.PhraseGroupConfig
import app.config2.ThemeSkinConfig
import app.config2.ThemeSkinsConfig
import app.config2.TutorialVideo

internal object HomeResponseMapper {
    fun toDomain(response: HomeResponseDto): RemoteHomeContent {
        // Only the codes "skin", "voice_reading" and "common_phrase" map to a tab type. Any other
        // code is dropped even when enabled. Filtering and sorting run first, so output order
        // follows sortOrder.
        val tabs = response.tabs
            .filter { it.enabled }
            .sortedBy { it.sortOrder }
            .mapNotNull { tab ->
                val linkType = when (tab.tabCode) {
                    "skin" -> HomeTab2.Theme
                    "voice_reading" -> HomeTab2.VoiceReading
                    "common_phrase" -> HomeTab2.Phrases
                    else -> null
                } ?: return@mapNotNull null
                // The description is fixed text chosen by tab code. The else branch is unreachable
                // because unknown codes were already dropped.
                HomeTab(
                    title = tab.tabName,
                    type = linkType,
                    description = when (tab.tabCode) {
                        "skin" -> "键盘皮肤、浅色和暗色预览"
                        "voice_reading" -> "开启应用点读开关和系统无障碍服务后，直接点击可读文字即可朗读；Android 13 及以上支持触摸点读，Android 8 至 12 在原点击完成后朗读，不接管触摸。"
                        "common_phrase" -> "常用短语分组"
                        else -> ""
                    },
                )
            }
        // Skin ids get a prefix, so skin 7 becomes "skin-7". A null remark becomes an empty
        // description, and resource falls back to skin.resource when resourceUrl is blank.
        val themeSkins = ThemeSkinsConfig(
            themes = response.skins
                .filter { it.enabled }
                .sortedBy { it.sortOrder }
                .map { skin ->
                    ThemeSkinConfig(
                        id = "skin-${skin.id}",
                        name = skin.skinName,
                        category = "remote",
                        description = skin.remark.orEmpty(),
                        vipLevel = skin.vipLevel,
                        imageUrl = skin.imageUrl,
                        resource = skin.resourceUrl.ifBlank { skin.resource },
                    )
                },
        )
        // Each enabled voice reading becomes a tutorial video whose description repeats its title.
        val tutorialVideos = response.voiceReadings
            .filter { it.enabled }
            .sortedBy { it.sortOrder }
            .map { reading ->
                TutorialVideo(
                    id = reading.id.toString(),
                    title = reading.title,
                    description = reading.title,
                    videoUrl = reading.videoUrl,
                )
            }
        // An item whose group is null or disabled is skipped. Groups keep response order, while
        // their enabled phrases are sorted by sortOrder.
        val phrases = response.commonPhrases.mapNotNull { item ->
            val group = item.group?.takeIf { it.enabled } ?: return@mapNotNull null
            PhraseGroupConfig(
                name = group.groupName,
                phrases = item.phrases
                    .filter { it.enabled }
                    .sortedBy { it.sortOrder }
                    .map { it.phraseText },
                id = null,
                phraseItems = emptyList(),
                editable = false,
            )
        }
        return RemoteHomeContent(ArrayList(tabs), themeSkins, ArrayList(tutorialVideos), ArrayList(phrases))
    }
}
