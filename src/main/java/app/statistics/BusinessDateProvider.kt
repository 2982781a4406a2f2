package app.statistics

import java.time.LocalDate

/** Gives the business date that statistics count on. */
interface BusinessDateProvider {
    fun currentDate(): LocalDate
}
