package feature.mine.ui

/**
 * 加载中状态，持有正在加载的 [owner]。
 */
class LoadingState(val owner: PersonalProfileOwner) : FlowInput {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is LoadingState) {
            return false
        }
        return owner == other.owner
    }

    /**
     * Only the owner's uid (its identity) is hashed, consistent with equals.
     */
    override fun hashCode(): Int = owner.userUid.hashCode()

    override fun toString(): String = "Loading(owner=$owner)"
}
