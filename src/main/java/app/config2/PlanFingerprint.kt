/*
 * Hashes a plan's text form with SHA-256 into 64 lowercase hex characters. The selected flag is
 * cleared first, so selecting a plan does not change its fingerprint.
 */
package app.config2

import java.security.MessageDigest
import kotlinx.serialization.json.Json

object PlanFingerprint {
	val jsonConfig = Json { ignoreUnknownKeys = true; isLenient = true }

	fun fingerprint(plan: MemberPlan): String {
		val input = plan.copy(selected = false).toString()
		val bytes = MessageDigest.getInstance("SHA-256").digest(input.toByteArray(Charsets.UTF_8))
		return bytes.joinToString("") { byte -> "%02x".format(byte) }
	}
}
