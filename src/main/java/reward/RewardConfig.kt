/*
 * Holds non-null reward configuration: version, time zone and business date.
 */
package reward

data class RewardConfig(
    val configVersion: String,
    val timeZone: String,
    val businessDate: String
)
