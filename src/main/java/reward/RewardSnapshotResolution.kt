package reward

/**
 * 广告奖励快照决策结果。
 *
 * @property value 决策后的快照值，可为空。
 * @property acceptIncoming 是否接受传入的快照。
 */
internal data class RewardSnapshotResolution<T>(
    val current: T,
    val acceptIncoming: Boolean,
)
