package yo.lib.mp.model.location

/**
 * What changed for one location, with the landscapes that its update brought.
 */
class LocationInfoDelta(val id: String, val landscapeItems: List<LandscapeItem> = emptyList()) {
    /**
     * Both flags are vars, so handling the delta can clear them once an item has been dealt with.
     */
    class LandscapeItem(val shortId: String, var isNew: Boolean, var isReloadRequired: Boolean)

    /**
     * Only short ids are listed; for example "id=gn:5, landscapes=[c]".
     */
    override fun toString(): String = "id=$id, landscapes=" + landscapeItems.map { it.shortId }
}
