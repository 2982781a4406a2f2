package app.ads

import android.content.SharedPreferences
import java.time.Instant
import java.time.ZoneId

/**
 * Counts the ads each user was shown per placement and day, in prefs valmetia_new_ad_frequency,
 * as "epochDay|count|lastShownMillis".
 */
class AdFrequencyStore(val prefs: SharedPreferences, val zoneId: ZoneId) {
    data class ShownRecord(val epochDay: Long, val count: Int, val lastShownMillis: Long)

    fun readShown(userId: String, placement: AdPlacement): ShownRecord? {
        val parts = prefs.getString(AdImpressionStore.key(userId, placement), null)?.split('|') ?: return null
        if (parts.size != 3) return null
        return ShownRecord(parts[0].toLongOrNull() ?: return null, parts[1].toIntOrNull() ?: return null, parts[2].toLongOrNull() ?: return null)
    }

    /** DailyLimitReached once today's count reaches a positive daily limit; 0 means no limit. */
    @Synchronized
    fun f(userId: String, placement: AdPlacement, dailyLimit: Int, nowMillis: Long): AdLoadError? {
        if (dailyLimit <= 0) return null
        val record = readShown(userId, placement) ?: return null
        val today = Instant.ofEpochMilli(nowMillis).atZone(zoneId).toLocalDate().toEpochDay()
        return if (record.epochDay == today && record.count >= dailyLimit) AdLoadError.DailyLimitReached else null
    }
}

typealias AdLoader = AdFrequencyStore

internal object AdImpressionStore {
    fun key(userId: String, placement: AdPlacement): String = "shown_${placement.name}_$userId"
}
