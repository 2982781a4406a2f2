/*
 * Names of the client metadata headers, plus HEADER_NAMES, a read-only list of all thirteen in a
 * fixed order.
 */
package app.network

import java.util.Collections

object ClientHeaderNames {
    const val PACKAGE_NAME = "X-Pg-Name"
    const val DEVICE_PLATFORM = "X-Device-Platform"
    const val APP_VERSION = "X-App-Version"
    const val OS_VERSION = "X-OS-Version"
    const val DEVICE_MODEL = "X-Device-Model"
    const val OAID = "X-OAID"
    const val DISTINCT_ID = "X-DistinctId"
    const val BDD_ID = "X-Bddid"
    const val IMEI = "X-IMEI"
    const val ANDROID_ID = "X-Android-Id"
    const val OS_NAME = "X-Os-Name"
    const val DEVICE_BRAND = "X-Device-Brand"
    const val CHANNEL = "X-Channel"
    /**
     * This order matches the insertion order of the map from DeviceHeaders.buildDeviceHeaders;
     * changing to the list through this wrapper throws UnsupportedOperationException.
     */
    val HEADER_NAMES: List<String> = Collections.unmodifiableList(listOf(PACKAGE_NAME, DEVICE_PLATFORM, CHANNEL, OAID, IMEI, ANDROID_ID, APP_VERSION, OS_VERSION, OS_NAME, DEVICE_MODEL, DEVICE_BRAND, BDD_ID, DISTINCT_ID))
}
