package yo.lib.mp.model.location

/**
 * Location ids are normalized with a provider prefix: a bare number is a GeoNames id, so
 * "2640729" becomes "gn:2640729".
 */
object LocationId {
    private const val GN_PREFIX = "gn:"

    fun normalizeId(id: String): String {
        if (id.contains(':') || id.isEmpty() || !id.all { it.isDigit() }) return id
        return GN_PREFIX + id
    }

    /**
     * Removes only the gn prefix; ids with other prefixes are returned unchanged.
     */
    fun stripGn(id: String): String = id.removePrefix(GN_PREFIX)
}
