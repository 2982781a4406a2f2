/*
 * Plain tutorial video record, not marked serializable, with no defaults.
 */
package app.config2

data class TutorialVideo(
    val id: String,                 // 视频唯一标识
    val title: String,              // 标题
    val description: String,        // 描述
    val videoUrl: String            // 视频链接
)
