/*
 * Applies one client callback to the ad session pending for its placement and turns it into
 * analytics events, a daily show count, reward bookkeeping and placement state changes. The
 * session's shown, clicked, skipped, rewardReceived and closed flags make each event fire at most
 * once per session, even when the same callback arrives again. A failed show and a close share the
 * closed flag, so only the first of the two moves the placement state. Once a callback is
 * accepted, the result always comes from showAfterLoad for that placement and session.
 */
package app.ads

import app.ime.util2.trimToMaxLength
import java.time.Instant

internal class AdEventDispatch(
    private val manager: AdManager,
    private val event: AdClientCallbackEnvelope
) {
    /**
     * Returns null for a callback that is dropped; otherwise returns whatever showAfterLoad gives
     * after the state change.
     */
    suspend operator fun invoke(): RewardEligible? {
        // Ignore callbacks from a stale session or generation
        val session = manager.pendingPlacements[event.placement]?.takeIf {
            // All three checks must hold, so a callback whose session id and generation match is
            // still dropped once the manager's version has moved past that generation.
            it.id == event.sessionId &&
                it.generation == event.generation &&
                event.generation == manager.version
        } ?: return null

        when (val callback = event.callback) {
            AdClientCallback.ContactsAction -> {
                // The shown flag keeps a repeated show callback from counting twice or sending a
                // second AD_SHOW.
                if (!session.shown) {
                    session.shown = true

                    // With no resolvable user id the daily count is skipped, but AD_SHOW is still
                    // emitted.
                    session.context.resolveUserId()?.let { userId ->
                        val timestamp = CurrentTimeMillis.invoke()
                        val loader = manager.loader
                        // Holding the loader's lock keeps the read, increment and write of the
                        // stored count from interleaving with other code that locks the same
                        // loader.
                        synchronized(loader) {
                            // The day is taken in the loader's zone, so the count rolls over at
                            // midnight in that zone.
                            val epochDay = Instant.ofEpochMilli(timestamp).atZone(loader.zoneId).toLocalDate().toEpochDay()
                            // Example: a stored record for the same epoch day with count 2 becomes
                            // 3, and a record from an earlier day, or no record, becomes 1.
                            val record = loader.readShown(userId, event.placement)
                            // Daily show count, restarting at 1 on a new day
                            val count = if (record != null && record.epochDay == epochDay) record.count + 1 else 1
                            // Stored as epochDay|count|timestamp under a key per user and
                            // placement; commit writes synchronously before the lock is released.
                            loader.prefs.edit()
                                .putString(AdImpressionStore.key(userId, event.placement), "$epochDay|$count|$timestamp")
                                .commit()
                        }
                    }

                    manager.emitEvent(
                        AdEvent3.AD_SHOW,
                        session.context,
                        event.placement,
                        session.placementConfig
                    )
                }
            }

            AdClientCallback.ApiService -> {
                // Only the first click callback of a session emits AD_CLICK.
                if (!session.clicked) {
                    session.clicked = true
                    manager.emitEvent(
                        AdEvent3.AD_CLICK,
                        session.context,
                        event.placement,
                        session.placementConfig
                    )
                }
            }

            AdClientCallback.ContactsHashHolder -> {
                // Only AD_SKIP is guarded by the flag; recordReward below runs on every skip
                // callback.
                if (!session.skipped) {
                    session.skipped = true
                    manager.emitEvent(
                        AdEvent3.AD_SKIP,
                        session.context,
                        event.placement,
                        session.placementConfig
                    )
                }
                session.recordReward(event.placement)
            }

            AdClientCallback.AdDismissSignal -> {
                // A dismissal only records the reward: it emits no event and leaves the placement
                // state as it is.
                session.recordReward(event.placement)
            }

            is SelectionInfo -> {
                // Only the first reward callback sets rewardValid, so a later callback with a
                // different validity is ignored.
                if (!session.rewardReceived) {
                    session.rewardReceived = true
                    session.rewardValid = callback.rewardValid
                    // A reward the SDK reports as not valid is reported with an error message.
                    manager.emitEvent(
                        AdEvent3.REWARD_CALLBACK,
                        session.context,
                        event.placement,
                        session.placementConfig,
                        errorMessage = if (callback.rewardValid) null else "reward_invalid"
                    )
                }
            }

            is ShowFailedResult -> {
                // This flag is shared with the close callback, so a session emits at most one of
                // AD_SHOW_FAIL and AD_CLOSE, whichever arrives first.
                if (!session.closed) {
                    session.closed = true
                    session.recordReward(event.placement)
                    manager.emitEvent(
                        AdEvent3.AD_SHOW_FAIL,
                        session.context,
                        event.placement,
                        session.placementConfig,
                        callback.code,
                        callback.message
                    )
                    manager.setPlacementState(
                        placementKey = event.placement,
                        state = if (event.placement in manager.pendingRequests) {
                            LoadResultPending
                        } else {
                            // The SDK's message passes through trimToMaxLength before it is stored
                            // in the failed state.
                            FailedResult(trimToMaxLength(callback.message))
                        }
                    )
                }
            }

            AdClientCallback.KeyboardUtils -> {
                // A close that follows a failed show is ignored here, because the failure already
                // set closed.
                if (!session.closed) {
                    session.closed = true
                    manager.emitEvent(
                        AdEvent3.AD_CLOSE,
                        session.context,
                        event.placement,
                        session.placementConfig
                    )
                    // After a close the placement returns to Idle, or to LoadResultPending when a
                    // request for it is pending.
                    manager.setPlacementState(
                        placementKey = event.placement,
                        state = if (event.placement in manager.pendingRequests) {
                            LoadResultPending
                        } else {
                            Idle
                        }
                    )
                }
            }
        }

        // Runs for every accepted callback, including repeats whose flags were already set.
        return manager.showAfterLoad(event.placement, session)
    }
}
