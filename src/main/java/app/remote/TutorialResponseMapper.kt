/*
 * Maps the tutorial response into domain content. Video groups with an enabled group, ordered by
 * group sortOrder, carry their enabled videos, and an enabled banner fills the tutorial config.
 * The same group list is returned and also flattened into the config's title-and-URL video list.
 */
package app.remote

import app.config2.TutorialAction
import app.config2.TutorialBanner
import app.config2.TutorialConfig
import app.config2.TutorialVideo
import app.config2.TutorialVideoConfig

internal object TutorialResponseMapper {
    fun toDomain(response: TutorialResponseDto): RemoteTutorialContent {
        // A null group fails the enabled check and is dropped, so the ?: 0 fallback never applies
        // after this filter.
        val groups = response.videoGroups
            .filter { it.group?.enabled == true }
            .sortedBy { it.group?.sortOrder ?: 0 }
            .map { groupDto ->
                TutorialVideoGroup(
                    groupDto.group?.groupName.orEmpty(),
                    groupDto.videos
                        .filter { it.enabled }
                        .sortedBy { it.sortOrder }
                        .map { video ->
                            TutorialVideo(
                                id = video.id.toString(),
                                title = video.title,
                                description = video.title,
                                videoUrl = video.videoUrl,
                            )
                        }.toCollection(ArrayList()),
                )
            }
        // A missing or disabled banner becomes null, so every banner text below falls back to an
        // empty string.
        val bannerDto = response.banner?.takeIf { it.enabled }
        // The action type is "webview" only for a non-blank jumpUrl. A jumpUrl of "  " gives an
        // empty type but keeps "  " as the url. The flattened videos follow group order, then
        // video order.
        return RemoteTutorialContent(
            tutorialConfig = TutorialConfig(
                notice = bannerDto?.description.orEmpty(),
                banner = TutorialBanner(
                    title = bannerDto?.title.orEmpty(),
                    imageUrl = bannerDto?.imageUrl.orEmpty(),
                    action = TutorialAction(
                        type = bannerDto?.jumpUrl?.takeIf { it.isNotBlank() }?.let { "webview" }.orEmpty(),
                        title = bannerDto?.title.orEmpty(),
                        url = bannerDto?.jumpUrl.orEmpty(),
                    ),
                ),
                videos = groups.flatMap { group -> (group.videos as List<TutorialVideo>).map { TutorialVideoConfig(it.title, it.videoUrl) } },
            ),
            groups = groups,
        )
    }
}
