package yo.lib.mp.model.location

/**
 * A location found by the device (geo) or by the network address (ip).
 */
class GeoLocationInfo(var locationId: String? = null)
