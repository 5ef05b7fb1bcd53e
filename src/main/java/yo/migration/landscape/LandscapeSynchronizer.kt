package yo.migration.landscape

import yo.lib.mp.model.location.LocationInfoCollection

/**
 * Keeps the landscape ids that locations refer to in step with moved landscapes.
 */
class LandscapeSynchronizer {
    fun replaceLandscapeIds(filter: (Any?) -> Boolean, mapper: (String) -> String) {
        for (info in LocationInfoCollection.map.values) {
            // Locations without a landscape id are left unchanged.
            val id = info.landscapeId ?: continue
            // Only ids that the filter accepts are mapped; the rest stay as they are.
            if (filter(id)) info.landscapeId = mapper(id)
        }
    }
}
