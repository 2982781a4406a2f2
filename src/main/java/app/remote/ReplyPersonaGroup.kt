package app.remote

import kotlinx.serialization.Serializable

/** 回复人设分组，含标签列表 */
@Serializable
data class ReplyPersonaGroup(
    val group: ReplyPersonaGroupInfo = ReplyPersonaGroupInfo(),
    val tags: List<ReplyPersona> = emptyList(),
)
