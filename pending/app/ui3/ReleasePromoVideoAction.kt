package app.ui3

import app.ime.util2.releasePreloadedMemberPromoVideo

private object ReleasePromoVideoAction : () -> Unit {
    /**
     * Stateless singleton; each call goes straight to releasePreloadedMemberPromoVideo.
     */
    override fun invoke() = releasePreloadedMemberPromoVideo()
}
