package yo.lib.mp.model.landscape

/**
 * Photo landscapes are named by their address on the landscape server.
 */
object LandscapeServer {
    @JvmField
    var url = "https://localhost/landscape/"

    /**
     * No separator is added, so url must end with "/".
     */
    fun resolvePhotoLandscapeUrl(shortId: String): String = url + shortId
}
