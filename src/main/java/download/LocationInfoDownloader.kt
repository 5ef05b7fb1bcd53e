package download

/**
 * Stand-in for the location server's client: this build has no location server, so nothing is
 * downloaded and the stored locations stay as they are.
 */
class LocationInfoDownloader
