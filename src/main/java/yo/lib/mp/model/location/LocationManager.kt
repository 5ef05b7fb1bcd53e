package yo.lib.mp.model.location

import download.LocationInfoDownloader

/**
 * The home is the fixed home when set, else the geo location, else the default 2640729.
 */
class LocationManager {
    var locationInfoDownloader: LocationInfoDownloader? = null
    var fixedHomeId: String? = null
    var ipLocationInfo: GeoLocationInfo? = null
    val geoLocationInfo = GeoLocationInfo()
    val recentLocations = ArrayList<String>()

    /**
     * The geo location counts only when no fixed home is set. For example, fixed null and geo
     * "gn:102" gives "gn:102".
     */
    fun resolveHomeId(): String = fixedHomeId ?: geoLocationInfo.locationId ?: DEFAULT_HOME_ID

    fun resetHomeToDefault() {
        // Fixing the home means the geo location no longer decides it.
        fixedHomeId = DEFAULT_HOME_ID
    }

    companion object {
        val DEFAULT_HOME_ID = LocationId.normalizeId("2640729")
    }
}
