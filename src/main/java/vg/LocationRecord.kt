package vg

import org.json.JSONObject

/**
 * A widget's location: the widget id and the location it shows ("#home" for the home).
 */
class LocationRecord(val id: Int, val locationId: String) {
    fun writeJson(json: JSONObject) {
        json.put("id", id)
        json.put("locationId", locationId)
    }

    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject): LocationRecord = LocationRecord(json.getInt("id"), json.getString("locationId"))
    }
}
