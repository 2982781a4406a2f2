package feature.mine.ui

/**
 * 加载中状态，持有正在加载的 [owner]。
 */
class LoadingState(val owner: PersonalProfileOwner) : Failure {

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
     * Only owner.id is hashed, so owners that compare equal must share an id to keep hashing
     * consistent with equals.
     */
    override fun hashCode(): Int = owner.id.hashCode()

    override fun toString(): String = "Loading(owner=$owner)"
}
