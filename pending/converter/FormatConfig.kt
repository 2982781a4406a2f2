/*
 * Carries the Json format whose serializers module the converter factory reads.
 */
package converter

import ads.support.AdUtils
import kotlinx.serialization.json.Json

class FormatConfig( val format: Json) : AdUtils()
