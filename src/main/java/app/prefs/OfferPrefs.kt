/*
 * Stores offer and feature-seen markers as flat keys in the shared options JSON. Getters read
 * through getOptions(false) and fall back to defaults when a key is missing. Each setter fetches
 * getOptions(true), writes one key, then calls Options.write.invalidate() so that the change is
 * picked up. Per-offer keys are built from the id, e.g. the id "rain" uses "rainOfferLaunchCount"
 * and "rainOfferLaunchDelta".
 */
package app.prefs

import org.json.JSONObject

import rs.lib.json.JsonUtil

import time.DateUtils

import yo.lib.mp.model.options.Options

object OfferPrefs {
    @JvmStatic
    fun isFeatureSeen(featureId: String?): Boolean {
        // A null id throws instead of reading a "featureSeen_null" key; markFeatureSeen does the
        // same.
        if (featureId == null) {
            throw RuntimeException("featureId is null")
        }
        return JsonUtil.getBoolean(getOptions(false), "featureSeen_$featureId", false)
    }

    private fun getDefaultLaunchCount(id: String): Long {
        // Serves as the default for both launch count and launch delta, so an unset
        // "photoLandscape" reads 10 for each and any other id reads 2.
        return if (id == "photoLandscape") 10L else 2L
    }

    @JvmStatic
    fun getLastSaleDate(): Long {
        return DateUtils.parseDate(JsonUtil.getString(getOptions(false), "lastSaleDate"))
    }

    @JvmStatic
    fun getOfferLaunchCount(id: String): Long {
        return JsonUtil.getLong(getOptions(false), "${id}OfferLaunchCount", getDefaultLaunchCount(id))
    }

    private fun getOptions(write: Boolean): JSONObject {
        return Options.geti(write).json
    }

    @JvmStatic
    fun getOfferLaunchDelta(id: String): Long {
        return JsonUtil.getLong(getOptions(false), "${id}OfferLaunchDelta", getDefaultLaunchCount(id))
    }

    @JvmStatic
    fun isOpenAnyLandscapeSeen(): Boolean {
        return JsonUtil.getBoolean(getOptions(false), "openAnyLandscapeSeen", false)
    }

    private fun getRateSeenGmt(): Long {
        // A missing key passes null to parseDate, and shouldShowRate tests the result with
        // DateUtils.isUnset.
        return DateUtils.parseDate(JsonUtil.getStringOrDefault(getOptions(false), "rateSeenGmt", null))
    }

    /**
     * True when rateSeenGmt is unset, or once a year has passed since it, e.g. seen at T means
     * shown again after T + 31536000000.
     */
    @JvmStatic
    fun shouldShowRate(): Boolean {
        var rateSeenMoment = getRateSeenGmt()
        // 31536000000 ms is one year
        return DateUtils.isUnset(rateSeenMoment) || 31536000000L + rateSeenMoment < DateUtils.nowMillis()
    }

    @JvmStatic
    fun markFeatureSeen(featureId: String?) {
        if (featureId == null) {
            throw RuntimeException("featureId is null")
        }
        JsonUtil.setBoolean(getOptions(true), "featureSeen_$featureId", true)
        Options.write.invalidate()
    }

    @JvmStatic
    fun resetOffer(id: String) {
        // Restores the id's default delta and zeroes the count, e.g. "photoLandscape" becomes
        // delta 10 and count 0.
        setOfferLaunchDelta(id, getDefaultLaunchCount(id))
        setOfferLaunchCount(id, 0)
    }

    @JvmStatic
    fun setLastSaleDate(timeMillis: Long) {
        JsonUtil.setString(getOptions(true), "lastSaleDate", DateUtils.formatDate(timeMillis))
        Options.write.invalidate()
    }

    @JvmStatic
    fun setOfferLaunchCount(id: String, count: Long) {
        JsonUtil.setLong(getOptions(true), "${id}OfferLaunchCount", count)
        Options.write.invalidate()
    }

    @JvmStatic
    fun setOfferLaunchDelta(id: String, delta: Long) {
        JsonUtil.setLong(getOptions(true), "${id}OfferLaunchDelta", delta)
        Options.write.invalidate()
    }

    @JvmStatic
    fun setOpenAnyLandscapeSeen(seen: Boolean) {
        JsonUtil.setBoolean(getOptions(true), "openAnyLandscapeSeen", seen)
        Options.write.invalidate()
    }

    fun markRateSeen() {
        // Stores the current time, which shouldShowRate reads back to hold off the prompt for a
        // year.
        JsonUtil.setString(getOptions(true), "rateSeenGmt", DateUtils.formatDate(DateUtils.nowMillis()))
        Options.write.invalidate()
    }
}
