package app.statistics

import java.time.Clock
import java.time.LocalDate
import java.time.ZoneId

/** System implementation that computes the current business date in `Asia/Shanghai`. */
internal class SystemBusinessDateProvider : BusinessDateProvider {
    private val clock: Clock = Clock.systemUTC()

    /**
     * The business date rolls over at midnight in Shanghai, whatever the device time zone.
     */
    override fun currentDate(): LocalDate = clock.instant().atZone(SHANGHAI_ZONE).toLocalDate()

    private companion object {
        val SHANGHAI_ZONE: ZoneId = ZoneId.of("Asia/Shanghai")
    }
}
