package yo.lib.mp.model.location

/**
 * What is known of one location; id is normalized, and null for a location that is not known.
 */
class LocationInfo(val id: String?) {
    var name: String? = null
    var landscapeId: String? = null
    var stationInfo: String? = null
    /**
     * Built from the id at construction; id is a val, so the two stay equal.
     */
    val serverInfo = ServerInfo(id)

    fun hasName(): Boolean = !name.isNullOrEmpty()

    class ServerInfo(val id: String?) {
        var cityId: String? = null
    }
}
