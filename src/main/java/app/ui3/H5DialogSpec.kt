package app.ui3

/**
 * H5 弹窗的配置：类型、标题、正文和按钮文字。
 */
data class H5DialogSpec(
    /** 弹窗类型。 */
    val kind: H5DialogKind,
    /** 弹窗标题。 */
    val title: String,
    /** 弹窗正文。 */
    val message: String,
    /** 确认按钮文字。 */
    val confirmText: String,
    /** 取消按钮文字。 */
    val cancelText: String,
)
