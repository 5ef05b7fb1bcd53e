package setup

import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.weather.WeatherManager

/**
 * Data that must be in place before the model initializes and before it is set up.
 */
object DataInit {
    /**
     * Puts the default home location in the collection when it is absent.
     */
    fun beforeInit() {
        val id = LocationManager.DEFAULT_HOME_ID
        // An id already present keeps its stored info, name included.
        if (LocationInfoCollection.getOrNull(id) != null) return
        val info = LocationInfo(id)
        info.name = "Oxford"
        LocationInfoCollection.put(info)
    }

    /**
     * Makes sure the user-weather cache folder exists before weather changes are saved.
     */
    fun beforeSetUp() {
        // mkdirs() returns false when the folder already exists; the result is not needed here.
        WeatherManager.cacheDir.mkdirs()
    }
}
