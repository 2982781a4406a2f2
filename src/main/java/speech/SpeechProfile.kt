/*
 * Value type holding a voice id, a speech rate and a cloud consent flag, with hand-written
 * equality, hashing and text form.
 */
package speech

class SpeechProfile(val voiceId: String, val rate: Float, val cloudConsentAccepted: Boolean) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SpeechProfile) return false
        // Float.compareTo treats NaN as equal to itself and 0.0f as different from -0.0f. This
        // matches Float.hashCode, so equal profiles always hash alike.
        if (rate.compareTo(other.rate) != 0) return false
        if (voiceId != other.voiceId) return false
        return cloudConsentAccepted == other.cloudConsentAccepted
    }

    override fun hashCode(): Int {
        val result = (rate.hashCode() * 31 + voiceId.hashCode()) * 31
        return cloudConsentAccepted.hashCode() + result
    }

    override fun toString(): String =
        "SpeechProfile(rate=$rate, voiceId=$voiceId, cloudConsentAccepted=$cloudConsentAccepted)"
}
