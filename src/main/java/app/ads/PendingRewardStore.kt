/*
 * Persists pending reward-ad records as one JSON array string in a private SharedPreferences file
 * whose name comes from the environment config. Each mutating method loads the whole list, drops
 * invalid entries, changes it and writes it back through save. Save removes the key once the list
 * is empty. The @Synchronized methods run these read-modify-write cycles one at a time per store
 * instance. Entries are matched by owner record and request id: add replaces duplicates,
 * claimForOwner moves a single match to RECONCILED, and removeForOwner and removeExpired delete
 * entries.
 */
package app.ads

import android.content.Context
import app.ui3.AppEnvConfig
import java.time.Instant
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray

class PendingRewardStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences(
        AppEnvConfig.environment.resolveKey("pending_reward_ads"),
        Context.MODE_PRIVATE
    )

    @Synchronized
    fun getForOwner(owner: RewardAdOwner): List<PendingRewardAd> {
        // An invalid owner matches nothing, so the method returns an empty list without reading
        // storage.
        if (!owner.isValid) return emptyList()
        // The result is sorted by placementName, then updatedAtEpochMillis, then requestId.
        return buildList {
            loadAll().forEach {
                if (it.isValid && it.toOwnerRecord() == owner) {
                    add(it)
                }
            }
        }
            .sortedWith(compareBy(PendingRewardAd::placementName, PendingRewardAd::updatedAtEpochMillis, PendingRewardAd::requestId))
    }

    fun loadAll(): List<PendingRewardAd> {
        // A missing or blank stored value means there are no entries.
        val encoded = prefs.getString(KEY_PENDING_REWARD_ADS, null)?.takeIf { it.isNotBlank() } ?: return emptyList()
        val values = runCatching {
            // Valid JSON that is not an array returns an empty list at once, and a parse exception
            // falls back to an empty array, so unreadable data reads as no entries.
            json.parseToJsonElement(encoded) as? JsonArray ?: return emptyList()
        }.getOrDefault(JsonArray(emptyList()))
        // Entries that fail to decode are skipped
        return buildList {
            values.forEach { runCatching { json.decodeFromJsonElement(PendingRewardAd.serializer(), it) }.onSuccess { entry -> add(entry) } }
        }
    }

    @Synchronized
    fun add(entry: PendingRewardAd): Boolean {
        // An invalid entry is rejected with false and nothing is written.
        if (!entry.isValid) return false
        // Invalid stored entries are dropped on every add. An existing entry for the same owner is
        // replaced when its requestId matches, or when placementName, grantDigest, sceneName and
        // adPlacementId all match even under another requestId.
        return save(
            loadAll().filter { it.isValid }
                // Replace an entry for the same request, or one persisting the same reward for the same owner
                .filterNot { existing ->
                    existing.toOwnerRecord() == entry.toOwnerRecord() && (existing.requestId == entry.requestId ||
                        (existing.toOwnerRecord() == entry.toOwnerRecord() && existing.placementName == entry.placementName &&
                            existing.grantDigest == entry.grantDigest && existing.sceneName == entry.sceneName &&
                            existing.adPlacementId == entry.adPlacementId))
                }
                .plus(entry)
                .sortedWith(
                    compareBy(
                        PendingRewardAd::placementName,
                        PendingRewardAd::updatedAtEpochMillis,
                        PendingRewardAd::requestId,
                        PendingRewardAd::createdAtEpochMillis
                    )
                )
        )
    }

    /**
     * Returns the result of commit, which writes synchronously and reports success.
     */
    fun save(entries: List<PendingRewardAd>): Boolean {
        return prefs.edit().apply {
            if (entries.isEmpty()) remove(KEY_PENDING_REWARD_ADS) else putString(KEY_PENDING_REWARD_ADS, json.encodeToString(serializer, entries))
        }.commit()
    }

    companion object {
        private const val KEY_PENDING_REWARD_ADS = "pending_reward_ads_v1"
        private val serializer = ListSerializer(PendingRewardAd.serializer())
        /**
         * ignoreUnknownKeys lets stored entries with fields unknown to PendingRewardAd still
         * decode.
         */
        private val json = Json { ignoreUnknownKeys = true }
    }

    @Synchronized
    fun removeExpired(now: Instant): Boolean {
        val entries = loadAll().filter { it.isValid }
        val kept = entries
            .filterNot { entry ->
                when (entry.stage) {
                    // Removed once its expiry is at or before now; an expiry that is missing or
                    // cannot be parsed keeps the entry.
                    AdStage.REQUEST_PENDING -> {
                        val parsedExpiry = ReconcileTimes.readExpiresAt(entry)
                        parsedExpiry != null && !parsedExpiry.isAfter(now)
                    }

                    // Removed as soon as isReadyAt(now) is true.
                    AdStage.ORDER_READY -> entry.isReadyAt(now)
                    // Never removed by expiry; only removeForOwner deletes these.
                    AdStage.VERIFIED_PENDING_CLAIM -> false
                    // Removed once reconciledAt is at or before now; a missing or unparsable value
                    // keeps the entry.
                    AdStage.RECONCILED -> {
                        val parsedReconciledAt = ReconcileTimes.readReconciledAt(entry)
                        parsedReconciledAt != null && !parsedReconciledAt.isAfter(now)
                    }
                }
            }
        // When nothing expired it returns true without writing, so invalid entries on disk stay
        // where they are.
        if (kept.size == entries.size) return true
        return save(kept)
    }

    @Synchronized
    fun claimForOwner(
        owner: RewardAdOwner,
        expectedRequestId: String,
        reconciledAtIso: String?,
        updatedAtEpochMillis: Long
    ): PendingRewardAd? {
        // The owner must be valid, the request id non-blank, reconciledAtIso parsable and the
        // timestamp positive; if any check fails, the method returns null.
        if (!owner.isValid || expectedRequestId.isBlank() || ReconcileTimes.parseInstant(reconciledAtIso) == null || updatedAtEpochMillis <= 0L) return null
        val entries = loadAll().filter { it.isValid }
        val matches = entries.filter { it.toOwnerRecord() == owner && it.requestId == expectedRequestId }
        // No match or more than one match returns null, so only an unambiguous entry can be
        // claimed.
        if (matches.size != 1) return null
        val current = matches.single()
        // The expiry comes from reconciledAt, then from the request expiry; if neither parses, the
        // method returns null.
        val expiry = ReconcileTimes.readReconciledAt(current)
            ?: ReconcileTimes.readExpiresAt(current)
            ?: return null
        // requestExpiresAt is filled only when it is empty, and updatedAt never falls below
        // createdAt: updatedAt 100 with createdAt 250 stores 250.
        val claimed = current.copy(
            stage = AdStage.RECONCILED,
            requestExpiresAt = current.requestExpiresAt ?: expiry.toString(),
            reconciledAt = reconciledAtIso,
            updatedAtEpochMillis = maxOf(updatedAtEpochMillis, current.createdAtEpochMillis)
        )
        if (!claimed.isValid) return null
        val replanned = entries.map { existing ->
            if (existing.toOwnerRecord() != owner || existing.requestId != expectedRequestId) existing else claimed
        }
        // Returns the claimed entry only if the write committed; otherwise it returns null.
        return claimed.takeIf { save(replanned) }
    }

    @Synchronized
    fun removeForOwner(owner: RewardAdOwner, requestId: String?): Boolean {
        if (!owner.isValid) return false
        val entries = loadAll().filter { it.isValid }
        // A null requestId removes all of the owner's entries; otherwise only entries for that
        // request are removed.
        val kept = entries.filterNot { entry ->
            entry.toOwnerRecord() == owner && (requestId == null || entry.requestId == requestId)
        }
        // When nothing matches it returns true without writing.
        if (kept.size == entries.size) return true
        return save(kept)
    }
}
