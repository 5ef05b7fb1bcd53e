package platform

/**
 * legacySdk marks a build made for old SDKs; isRestricted marks a run where the app may not start
 * services. Neither holds for this build.
 */
object SdkFlags {
    /**
     * These are plain vars, so code may set them at run time.
     */
    @JvmField
    var legacySdk = false
    @JvmField
    var isRestricted = false
}
