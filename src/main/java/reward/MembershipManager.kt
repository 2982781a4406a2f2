/*
 * Loads and caches a signed-in user's reward state, which is membership assets, reward app config
 * and the free-membership ad activity, and exposes each through a StateFlow. It also creates ad
 * reward orders, claims them and edits the profile. Every call waits for the business runtime,
 * binds to the subject key of the current session, calls the reward API and checks the key again
 * after the response, so a reply meant for an earlier account is thrown away. The three caches
 * share one monitor and each has its own generation counter: invalidateOnAccountChange clears all
 * of them when the key changes, and a refresh writes its result only if no newer refresh and no
 * account switch happened after it began.
 */
package reward

import app.config2.BusinessApiRuntime
import app.config2.RemoteConfigHolder
import app.io.closeable.messageForError
import app.network.ValmetiaNetwork
import app.network.BusinessError
import app.network.HttpError
import app.network.NetworkError
import app.network.ParseError
import app.network.Success
import app.network.UnknownError
import app.remote.ApiErrorException
import app.remote.AuthRepository
import app.remote.ClientSession
import app.io.closeable.unwrapResult as unwrapAuthResult
import reward.RewardErrors.unwrapRewardResult
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Uses AuthRepository for the session and its tokens, and BusinessApiRuntime only to wait until
 * the runtime is ready before any request goes out.
 */
class MembershipManager(
    private val authRepository: AuthRepository,
    private val businessApiRuntime: BusinessApiRuntime
) {
    /**
     * Subject key of the account the cached flows belong to. It stays null until the first
     * invalidateOnAccountChange, and inside this class it is only assigned there, under the lock.
     */
    var currentAccountKey: String? = null

    /**
     * Null means nothing has been loaded for the current account yet, or the cache was just
     * cleared by an account change.
     */
    private val _memberships = MutableStateFlow<RewardAssets?>(null)
    val memberships: StateFlow<RewardAssets?> = _memberships.asStateFlow()

    private val _config = MutableStateFlow<RewardConfig?>(null)
    val config: StateFlow<RewardConfig?> = _config.asStateFlow()

    private val _adRewardConfig = MutableStateFlow<FreeMembershipActivity?>(null)
    val adRewardConfig: StateFlow<FreeMembershipActivity?> = _adRewardConfig.asStateFlow()

    /**
     * Each refresh draws a ticket with incrementAndGet and may store its result only if the
     * counter still equals that ticket when it writes. Example: refresh A draws 5 and refresh B
     * draws 6. If A finishes last, it sees 6, which is not 5, so it does not overwrite B.
     */
    private val configGeneration = AtomicLong()
    private val membershipGeneration = AtomicLong()
    private val adRewardConfigGeneration = AtomicLong()

    /**
     * Synchronized on the same monitor as the synchronized(this) blocks below, so a clear cannot
     * interleave with a compare-and-write. When the key is unchanged it returns early and leaves
     * the caches intact. Bumping every generation makes in-flight refreshes started under the old
     * account lose their write.
     */
    @Synchronized
    fun invalidateOnAccountChange() {
        val latestKey = RewardErrors.buildSubjectKey(authRepository.sessionState.value)
        if (currentAccountKey == latestKey) return
        
        currentAccountKey = latestKey
        configGeneration.incrementAndGet()
        membershipGeneration.incrementAndGet()
        adRewardConfigGeneration.incrementAndGet()
        // Subscribers see null at once, so no screen keeps showing the previous account's data.
        _memberships.value = null
        _config.value = null
        _adRewardConfig.value = null
    }

    /**
     * Fetches assets, validates them and merges them into the cache. Besides the version rule, it
     * returns either the stored snapshot or the fetched one, and throws if the account changes at
     * any step.
     */
    suspend fun refreshMembership(): RewardAssets {
        // This call also runs invalidateOnAccountChange, so stale caches are cleared before the
        // generation ticket is drawn.
        val startedAccountKey = fetchCurrentAccountKey()
        // Snapshot of the session taken before any suspension. It is used at the end to decide
        // whether the session timeout may be updated.
        val expectedSession = authRepository.sessionState.value
        val generation = membershipGeneration.incrementAndGet()
        awaitRuntimeReady()
        
        // Ensuring the session may return a session for another account than the one seen at
        // start; in that case the call throws before any request.
        val boundAccountKey = RewardErrors.buildSubjectKey(authRepository.ensureSessionSafely().unwrapResult())
        if (boundAccountKey != startedAccountKey) throw IllegalStateException("账号已切换，已丢弃旧账号响应")
        
        val dto = ValmetiaNetwork.executeWithRetry { rewardApi().fetchAssets() }.unwrapRewardResult<RewardAssetsDto>()
        
        // Checked again after the network call, because the user may have switched accounts while
        // the request was suspended.
        if (RewardErrors.buildSubjectKey(authRepository.sessionState.value) != boundAccountKey) throw IllegalStateException("账号已切换，已丢弃旧账号响应")

        // Required fields throw through RewardValidators when missing or blank; optional ones are
        // trimmed to null.
        val rawUserType = RewardValidators.requireNonBlank(dto.userType, "userType")
        val vip = dto.vip
        RewardValidators.requireNonNull(vip, "vip")
        // Missing membership type falls back depending on the VIP flag
        val rawMembershipType = RewardValidators.trimToNull(dto.membershipType) ?: if (vip) "UNKNOWN" else "NONE"
        val userUid = RewardValidators.requireNonBlank(dto.userUid, "userUid")
        val userType = RewardValidators.findUserTypeByName(rawUserType)
        val phone = RewardValidators.trimToNull(dto.phone)
        val vipExpireTime = RewardValidators.trimToNull(dto.vipExpireTime)
        val businessDate = RewardValidators.requireNonBlank(dto.businessDate, "businessDate")
        val assetVersion = RewardValidators.requireNonNegativeLong("assetVersion", dto.assetVersion)
        val entitlementVersion = RewardValidators.requireNonNegativeLong("entitlementVersion", dto.entitlementVersion)
        val asOf = RewardValidators.requireNonBlank(dto.asOf, "asOf")
        // A raw name that matches no enum entry maps to UNKNOWN. The raw string is kept next to
        // it, so the server value is not lost.
        val membershipType = RewardMembershipType.entries.firstOrNull { it.name == rawMembershipType } ?: RewardMembershipType.UNKNOWN
        val fetched = RewardAssets(
            userUid, userType, rawUserType, phone, vip, vipExpireTime, businessDate,
            assetVersion, entitlementVersion, asOf, membershipType, rawMembershipType
        )

        val validatedCurrent = authRepository.sessionState.value
        // Skipped when the live session has no uid. Otherwise the fetched uid must equal the
        // trimmed session uid.
        if (!validatedCurrent.userUid.isBlank() && fetched.userUid != validatedCurrent.userUid.trim()) {
            throw IllegalStateException("资产响应不属于当前账号")
        }

        // Compare and write happen under the monitor. invalidateOnAccountChange runs first, so
        // currentAccountKey reflects the live session at decision time.
        val resolution = synchronized(this) {
            invalidateOnAccountChange()
            val existing = _memberships.value
            val latestKey = currentAccountKey
            val sameAccount = startedAccountKey == latestKey
            // Only the newest refresh for the same account may store its result.
            val res = if (sameAccount && generation == membershipGeneration.get()) {
                if (existing == null) {
                    RewardSnapshotResolution(current = fetched, acceptIncoming = true)
                } else {
                    // Only accept strictly newer snapshots that never move a version backwards
                    val accept = fetched.assetVersion >= existing.assetVersion &&
                            fetched.entitlementVersion >= existing.entitlementVersion &&
                            (fetched.assetVersion > existing.assetVersion || fetched.entitlementVersion > existing.entitlementVersion)
                    // Example with existing versions asset 3 and entitlement 7: fetched (3,8) is
                    // accepted; (4,6) is rejected because entitlement goes back; (3,7) is rejected
                    // because nothing increased.
                    RewardSnapshotResolution(current = if (accept) fetched else existing, acceptIncoming = accept)
                }
            } else {
                // A stale ticket never writes. The caller gets the cached snapshot when the
                // account is the same and one exists; otherwise it gets the fetched data without
                // it being stored.
                RewardSnapshotResolution(current = (if (sameAccount) existing else null) ?: fetched, acceptIncoming = false)
            }
            if (res.acceptIncoming) {
                // Throwing here, inside the lock, leaves the cache untouched when the new snapshot
                // names another user than the stored one.
                if (existing != null && fetched.userUid != existing.userUid) {
                    throw IllegalStateException("资产响应不属于当前账号")
                }
                _memberships.value = fetched
            }
            res
        }

        val finalAssets = resolution.current
        // The timeout is only pushed when this call stored the snapshot, it is still the live
        // value (identity check), and the user is VIP on the FREE type.
        if (resolution.acceptIncoming && finalAssets === _memberships.value && finalAssets.vip && finalAssets.membershipType == RewardMembershipType.FREE) {
            // The session captured at start must belong to the started account. A null expire time
            // is passed as an empty string.
            if (RewardErrors.buildSubjectKey(expectedSession) == startedAccountKey) {
                authRepository.updateSessionTimeout(expectedSession, finalAssets.vipExpireTime.orEmpty())
            }
        }

        return finalAssets
    }

    /**
     * Waits at most 15 000 ms. withTimeoutOrNull yields null on timeout, and any result that is
     * not a RemoteConfigHolder is rejected as well.
     */
    suspend fun awaitRuntimeReady() {
        val state = withTimeoutOrNull(15_000L) {
            businessApiRuntime.awaitReady()
        } ?: throw IllegalStateException("业务服务初始化超时，请稍后重试")
        if (state !is RemoteConfigHolder) {
            throw IllegalStateException("业务服务暂不可用，请稍后重试")
        }
    }

    /**
     * Claims the reward for an ad order using an explicit bearer token. Once claimed, it patches
     * the cached assets locally instead of refetching them.
     */
    suspend fun claimMembershipOrder(orderNo: String, payload: RewardAdClaimPayload): RewardAdClaim {
        // A blank or whitespace-only order number fails require with IllegalArgumentException
        // before any network work.
        val normalizedOrderNo = orderNo.trim().apply { require(isNotEmpty()) { "orderNo 不能为空" } }
        val startedAccountKey = fetchCurrentAccountKey()
        val expectedSession = authRepository.sessionState.value
        awaitRuntimeReady()

        val boundSession = authRepository.ensureSessionSafely().unwrapResult()
        val boundAccountKey = RewardErrors.buildSubjectKey(boundSession)
        val token = boundSession.token.trim()
        require(token.isNotEmpty()) { "登录凭证无效，请稍后重试" }
        
        // When shouldRefreshSession flags the result, the session is refreshed once, confirmed to
        // be the same account and the request is retried once with the new token. There is no
        // second retry.
        var result = ValmetiaNetwork.requestWithFallback { rewardApi().claimReward("Bearer $token", normalizedOrderNo, RewardAdClaimRequestDto(payload.eventId, payload.rewardedAt)) }
        if (RewardErrors.shouldRefreshSession(result)) {
            val refreshedSession = authRepository.refreshSessionSafely().unwrapResult()
            if (RewardErrors.buildSubjectKey(refreshedSession) != boundAccountKey) {
                throw IllegalStateException("账号已切换，已取消广告奖励重试")
            }
            val refreshedToken = refreshedSession.token.trim()
            require(refreshedToken.isNotEmpty()) { "登录凭证无效，请稍后重试" }
            result = ValmetiaNetwork.requestWithFallback { rewardApi().claimReward("Bearer $refreshedToken", normalizedOrderNo, RewardAdClaimRequestDto(payload.eventId, payload.rewardedAt)) }
        }
        // Turns any non-success result into an exception.
        val dto = RewardErrors.unwrapOrThrow<RewardAdClaimDto>(result)
        
        if (RewardErrors.buildSubjectKey(authRepository.sessionState.value) != boundAccountKey) throw IllegalStateException("账号已切换，已丢弃旧账号响应")

        val sceneCode = RewardValidators.requireNonBlank(dto.sceneCode, "sceneCode")
        val rawStatus = RewardValidators.requireNonBlank(dto.status, "status")
        val claimedOrderNo = RewardValidators.requireNonBlank(dto.orderNo, "orderNo")
        val scene = RewardValidators.findCategoryByCode(sceneCode)
        val status = RewardValidators.findStatusByName(rawStatus)
        val replayed = dto.replayed
        RewardValidators.requireNonNull(replayed, "replayed")
        val claim = RewardAdClaim(
            orderNo = claimedOrderNo,
            scene = scene,
            rawSceneCode = sceneCode,
            status = status,
            rawStatus = rawStatus,
            replayed = replayed,
            awardedMembershipSeconds = RewardValidators.requireNonNegativeLong("awardedMembershipSeconds", dto.awardedMembershipSeconds),
            vipExpireTime = RewardValidators.trimToNull(dto.vipExpireTime),
            claimedAt = RewardValidators.requireNonBlank(dto.claimedAt, "claimedAt")
        )

        // The response must echo the submitted order and be in the free-membership scene;
        // otherwise nothing is cached.
        if (claim.orderNo != normalizedOrderNo) throw IllegalStateException("广告奖励结果与当前订单不匹配")
        if (claim.scene != RewardCategory.FREE_MEMBERSHIP) throw IllegalStateException("广告奖励结果不是免费会员场景")
        // The session captured before the first suspension must still match the key this call
        // started with.
        if (RewardErrors.buildSubjectKey(expectedSession) != startedAccountKey) {
            throw IllegalStateException("账号已切换，已丢弃旧账号响应")
        }

        if (claim.status == RewardStatus.CLAIMED && claim.scene == RewardCategory.FREE_MEMBERSHIP) {
            val claimedAccountKey = RewardErrors.buildSubjectKey(expectedSession)
            // Under the lock, the account is confirmed and the membership generation bumped. Any
            // refreshMembership already in flight then holds a stale ticket and will not overwrite
            // this patched snapshot.
            synchronized(this) {
                invalidateOnAccountChange()
                if (currentAccountKey != claimedAccountKey) throw IllegalStateException("账号已切换，已丢弃旧账号响应")
                membershipGeneration.incrementAndGet()
                val currentAssets = _memberships.value
                // With nothing cached there is nothing to patch, but the session timeout below is
                // still updated.
                if (currentAssets != null) {
                    // Example: cached NONE with vip false, and a claim of 86400 seconds, becomes
                    // vip true, FREE and raw "FREE". With 0 seconds, vip and type stay as they
                    // were. Versions are not changed, so a later refresh returning the same
                    // versions is rejected by the version rule.
                    val becameVip = currentAssets.vip || claim.awardedMembershipSeconds > 0L
                    _memberships.value = currentAssets.copy(
                        vip = becameVip,
                        vipExpireTime = claim.vipExpireTime ?: currentAssets.vipExpireTime,
                        membershipType = if (claim.awardedMembershipSeconds > 0L && currentAssets.membershipType == RewardMembershipType.NONE) RewardMembershipType.FREE else currentAssets.membershipType,
                        rawMembershipType = if (claim.awardedMembershipSeconds > 0L && currentAssets.membershipType == RewardMembershipType.NONE) "FREE" else currentAssets.rawMembershipType
                    )
                }
            }
            // Runs outside the lock for every CLAIMED result, with an empty string when the claim
            // carries no expire time.
            authRepository.updateSessionTimeout(expectedSession, claim.vipExpireTime.orEmpty())
        }
        return claim
    }

    /**
     * Same binding and generation pattern as refreshMembership but with no version comparison: the
     * newest ticket for the same account always wins.
     */
    suspend fun refreshConfig(): RewardConfig {
        val startedAccountKey = fetchCurrentAccountKey()
        val generation = configGeneration.incrementAndGet()
        awaitRuntimeReady()

        val boundAccountKey = RewardErrors.buildSubjectKey(authRepository.ensureSessionSafely().unwrapResult())
        if (boundAccountKey != startedAccountKey) throw IllegalStateException("账号已切换，已丢弃旧账号响应")

        val dto = ValmetiaNetwork.executeWithRetry { rewardApi().fetchAppConfig() }.unwrapRewardResult<RewardConfigDto>()

        if (RewardErrors.buildSubjectKey(authRepository.sessionState.value) != boundAccountKey) throw IllegalStateException("账号已切换，已丢弃旧账号响应")

        val validated = RewardConfig(
            configVersion = RewardValidators.requireNonBlank(dto.configVersion, "configVersion"),
            timeZone = RewardValidators.requireNonBlank(dto.timeZone, "timeZone"),
            businessDate = RewardValidators.requireNonBlank(dto.businessDate, "businessDate")
        )
        return synchronized(this) {
            invalidateOnAccountChange()
            val existing = _config.value
            val sameAccount = startedAccountKey == currentAccountKey
            val resolution = if (sameAccount && generation == configGeneration.get()) {
                RewardSnapshotResolution(current = validated, acceptIncoming = true)
            } else {
                // A stale ticket returns the cached config for the same account if present;
                // otherwise it returns the fetched value unstored.
                RewardSnapshotResolution(current = (if (sameAccount) existing else null) ?: validated, acceptIncoming = false)
            }
            if (resolution.acceptIncoming) _config.value = validated
            resolution.current
        }
    }

    /**
     * Creates an ad reward order. Nothing is cached and no generation is used. The account key
     * comes straight from the ensured session, so caches are not invalidated here.
     */
    suspend fun submitAdRewardOrder(payload: RewardAdOrderPayload): RewardAdOrder {
        awaitRuntimeReady()
        val expectedSession = authRepository.ensureSessionSafely().unwrapResult()
        val expectedAccountKey = RewardErrors.buildSubjectKey(expectedSession)
        val token = expectedSession.token.trim()
        require(token.isNotEmpty()) { "登录凭证无效，请稍后重试" }

        // The payload is converted with RewardValidators' toSessionInfo and rebuilt for the retry;
        // the retry follows the same single refresh as claims.
        var result = ValmetiaNetwork.requestWithFallback { rewardApi().createOrder("Bearer $token", with(RewardValidators) { payload.toSessionInfo() }) }
        if (RewardErrors.shouldRefreshSession(result)) {
            val refreshedSession = authRepository.refreshSessionSafely().unwrapResult()
            if (RewardErrors.buildSubjectKey(refreshedSession) != expectedAccountKey) {
                throw IllegalStateException("账号已切换，已取消广告奖励重试")
            }
            val refreshedToken = refreshedSession.token.trim()
            require(refreshedToken.isNotEmpty()) { "登录凭证无效，请稍后重试" }
            result = ValmetiaNetwork.requestWithFallback { rewardApi().createOrder("Bearer $refreshedToken", with(RewardValidators) { payload.toSessionInfo() }) }
        }
        val dto = RewardErrors.unwrapOrThrow<RewardAdOrderDto>(result)

        // Rejects the order if the live session moved to another account while the request was
        // running.
        if (RewardErrors.buildSubjectKey(authRepository.sessionState.value) != expectedAccountKey) {
            throw IllegalStateException("账号已切换，已丢弃旧账号响应")
        }

        val sceneCode = RewardValidators.requireNonBlank(dto.sceneCode, "sceneCode")
        val rawStatus = RewardValidators.requireNonBlank(dto.status, "status")
        val scene = RewardValidators.findCategoryByCode(sceneCode)
        val status = RewardValidators.findStatusByName(rawStatus)
        // Counts must be zero or more; required strings must be non-blank.
        val remainingTimes = RewardValidators.requireNonNegativeInt(dto.remainingTimes, "remainingTimes")
        val orderNo = RewardValidators.requireNonBlank(dto.orderNo, "orderNo")
        val adPlacementId = RewardValidators.requireNonBlank(dto.adPlacementId, "adPlacementId")
        val expiresAt = RewardValidators.requireNonBlank(dto.expiresAt, "expiresAt")
        val replayed = dto.replayed
        RewardValidators.requireNonNull(replayed, "replayed")
        val order = RewardAdOrder(
            orderNo = orderNo,
            scene = scene,
            rawSceneCode = sceneCode,
            status = status,
            rawStatus = rawStatus,
            adPlacementId = adPlacementId,
            remainingTimes = remainingTimes,
            expiresAt = expiresAt,
            replayed = replayed
        )
        // A scene different from the one submitted is accepted only when the order's scene
        // resolved to UNKNOWN.
        if (order.scene != payload.scene && order.scene != RewardCategory.UNKNOWN) throw IllegalStateException("广告奖励订单与提交场景不匹配")
        return order
    }

    /**
     * Same ticket-and-lock flow as refreshConfig, applied to the free-membership activity cache.
     */
    suspend fun fetchAdRewardConfig(): FreeMembershipActivity {
        val startedAccountKey = fetchCurrentAccountKey()
        val generation = adRewardConfigGeneration.incrementAndGet()
        awaitRuntimeReady()

        val boundAccountKey = RewardErrors.buildSubjectKey(authRepository.ensureSessionSafely().unwrapResult())
        if (boundAccountKey != startedAccountKey) throw IllegalStateException("账号已切换，已丢弃旧账号响应")

        val dto = ValmetiaNetwork.executeWithRetry { rewardApi().fetchFreeActivity() }.unwrapRewardResult<FreeMembershipActivityDto>()

        if (RewardErrors.buildSubjectKey(authRepository.sessionState.value) != boundAccountKey) throw IllegalStateException("账号已切换，已丢弃旧账号响应")

        val sceneCode = RewardValidators.requireNonBlank(dto.sceneCode, "sceneCode")
        val enabled = dto.enabled
        RewardValidators.requireNonNull(enabled, "enabled")
        // The reward duration and all three counters are validated as non-negative before the
        // activity is built.
        val rewardMembershipSeconds = RewardValidators.requireNonNegativeLong("rewardMembershipSeconds", dto.rewardMembershipSeconds)
        val dailyLimit = RewardValidators.requireNonNegativeInt(dto.dailyLimit, "dailyLimit")
        val remainingTimes = RewardValidators.requireNonNegativeInt(dto.remainingTimes, "remainingTimes")
        val scene = RewardValidators.findCategoryByCode(sceneCode)
        val title = RewardValidators.requireNonBlank(dto.title, "title")
        val description = RewardValidators.requireNonBlank(dto.description, "description")
        val buttonText = RewardValidators.requireNonBlank(dto.buttonText, "buttonText")
        val limited = dto.limited
        RewardValidators.requireNonNull(limited, "limited")
        // limitedText is optional; blank becomes null, while title, description and button text
        // must be present.
        val limitedText = RewardValidators.trimToNull(dto.limitedText)
        val todayRemainingCount = RewardValidators.requireNonNegativeInt(dto.todayRemainingCount, "todayRemainingCount")
        val totalRemainingCount = RewardValidators.requireNonNegativeInt(dto.totalRemainingCount, "totalRemainingCount")
        val activity = FreeMembershipActivity(
            enabled = enabled,
            rewardMembershipSeconds = rewardMembershipSeconds,
            dailyLimit = dailyLimit,
            remainingTimes = remainingTimes,
            scene = scene,
            rawSceneCode = sceneCode,
            title = title,
            description = description,
            buttonText = buttonText,
            limited = limited,
            limitedText = limitedText,
            todayRemainingCount = todayRemainingCount,
            totalRemainingCount = totalRemainingCount
        )
        return synchronized(this) {
            invalidateOnAccountChange()
            val existing = _adRewardConfig.value
            val sameAccount = startedAccountKey == currentAccountKey
            val resolution = if (sameAccount && generation == adRewardConfigGeneration.get()) {
                RewardSnapshotResolution(current = activity, acceptIncoming = true)
            } else {
                RewardSnapshotResolution(current = (if (sameAccount) existing else null) ?: activity, acceptIncoming = false)
            }
            if (resolution.acceptIncoming) _adRewardConfig.value = activity
            resolution.current
        }
    }

    /**
     * Builds the key from the ensured session and clears the caches if that key differs from the
     * stored one. It throws if the live session state no longer matches. The returned key is the
     * baseline that later checks compare against.
     */
    suspend fun fetchCurrentAccountKey(): String {
        val expectedSession = authRepository.ensureSessionSafely()
        val startedAccountKey = RewardErrors.buildSubjectKey(expectedSession.unwrapResult())
        invalidateOnAccountChange()
        if (RewardErrors.buildSubjectKey(authRepository.sessionState.value) != startedAccountKey) {
            throw IllegalStateException("账号已切换，已取消旧账号请求")
        }
        return startedAccountKey
    }

    /**
     * Updates the nickname. It uses the same single token refresh and retry as the ad calls, then
     * checks that the server echoes the name.
     */
    suspend fun updateNickname(nickname: String): RewardUserProfile {
        val trimmed = nickname.trim()
        // Length is counted after trimming: "  ab " becomes "ab" and passes the length rule if the
        // pattern matches; "a" or 25 characters fail with IllegalArgumentException.
        require(trimmed.length in 2..24 && RewardValidators.SAFE_TEXT_PATTERN.matches(trimmed)) { "昵称格式不正确" }
        val request = RewardNicknameUpdateRequestDto(trimmed)
        awaitRuntimeReady()
        
        val boundSession = authRepository.ensureSessionSafely().unwrapResult()
        val boundAccountKey = RewardErrors.buildSubjectKey(boundSession)
        val session = boundSession.token.trim().apply {
            require(isNotEmpty()) { "登录凭证无效，请稍后重试" }
        }
        
        var resp = ValmetiaNetwork.requestWithFallback { rewardApi().updateProfile("Bearer $session", request) }
        if (RewardErrors.shouldRefreshSession(resp)) {
            val refreshedSession = authRepository.refreshSessionSafely().unwrapResult()
            if (RewardErrors.buildSubjectKey(refreshedSession) != boundAccountKey) {
                throw IllegalStateException("账号已切换，已取消奖励重试")
            }
            val refreshedToken = refreshedSession.token.trim().apply {
                require(isNotEmpty()) { "登录凭证无效，请稍后重试" }
            }
            resp = ValmetiaNetwork.requestWithFallback { rewardApi().updateProfile("Bearer $refreshedToken", request) }
        }
        
        // Business and HTTP errors become IllegalStateException. Network, parse and unknown errors
        // become AdRewardException with the original throwable as cause.
        return when (resp) {
            is Success -> {
                // A success with no body is reported as an ApiErrorException.
                val dto = resp.data ?: throw ApiErrorException("服务响应异常，请稍后重试", null, null, null)
                if (RewardErrors.buildSubjectKey(authRepository.sessionState.value) != boundAccountKey) {
                    throw IllegalStateException("账号已切换，已丢弃旧账号响应")
                }
                // The profile must come back with exactly the trimmed nickname that was sent.
                with(RewardValidators) { (dto as RewardUserProfileDto).toRewardUser() }.also { if (it.nickname != request.nickname) throw IllegalStateException("用户资料未返回提交的昵称") }
            }
            is BusinessError -> throw IllegalStateException(resp.messageForError())
            is HttpError -> throw IllegalStateException(resp.messageForError())
            is NetworkError -> throw AdRewardException(resp.messageForError(), resp.throwable)
            is ParseError -> throw AdRewardException(resp.messageForError(), resp.throwable)
            is UnknownError -> throw AdRewardException(resp.messageForError(), resp.throwable)
            else -> throw IllegalStateException(resp.toString())
        }
    }

    /**
     * Reads the profile with retry. There is no token refresh step, but the account is still
     * checked after the fetch.
     */
    suspend fun fetchUserProfile(): RewardUserProfile {
        awaitRuntimeReady()
        val boundAccountKey = RewardErrors.buildSubjectKey(authRepository.ensureSessionSafely().unwrapResult())
        val dto = ValmetiaNetwork.executeWithRetry { rewardApi().fetchProfile() }.unwrapRewardResult<RewardUserProfileDto>()
        if (RewardErrors.buildSubjectKey(authRepository.sessionState.value) != boundAccountKey) {
            throw IllegalStateException("账号已切换，已丢弃旧账号响应")
        }
        return with(RewardValidators) { dto.toRewardUser() }
    }

    /**
     * A fresh API proxy is created from the current client on every call, so the client in use at
     * call time is the one picked up.
     */
    private fun rewardApi(): RewardApi = ValmetiaNetwork.requireClient().create(RewardApi::class.java)

    /**
     * Converts the repository's AuthResult into a ClientSession through unwrapAuthResult.
     */
    private fun app.remote.AuthResult.unwrapResult(): ClientSession = unwrapAuthResult() as ClientSession
}
