package app.remote

import kotlinx.serialization.Serializable

/**
 * One video of a tutorial group, as TutorialVideoDtoSerializer reads it; every key is optional.
 */
@Serializable(with = TutorialVideoDtoSerializer::class)
data class TutorialVideoDto(
    val id: Long = 0L,
    val groupId: Long = 0L,
    val title: String = "",
    val coverUrl: String = "",
    val videoUrl: String = "",
    val sortOrder: Int = 0,
    val enabled: Boolean = true,
)
