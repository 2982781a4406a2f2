package quicklogin.ui

/**
 * Successful login result. toString prints the credential through its own toString.
 */
data class QuickLoginSuccess(
    @JvmField val credential: AnnouncementObserver,
) : YidunQuickLoginResult {
    override fun toString(): String = "Success(credential=$credential)"
}
