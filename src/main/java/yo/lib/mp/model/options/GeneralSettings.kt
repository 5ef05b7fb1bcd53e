/*
 * Gives typed access to persisted app-wide values kept in YoModel.settings, with each property
 * bound to one fixed key, plus generic keyed getters and setters over the same store. Properties
 * hit the store on every access, and this object caches nothing. Three time values are stored as
 * strings built by DateUtils.formatDate and parsed back on read. Boolean and string writes go
 * through this object's setBoolean and setString helpers.
 */
package yo.lib.mp.model.options

import time.DateUtils
import yo.lib.mp.model.YoModel

object GeneralSettings {
    @JvmStatic
    var clientId: String
        get() = YoModel.settings.getString("clientId")
        set(value) {
            // value is non-null here, so routing it through setString always writes the key and
            // never removes it.
            setString("clientId", value)
        }

    /**
     * The getter yields -1 when nothing has been stored yet, which lets callers tell an unset
     * value from a recorded one.
     */
    @JvmStatic
    var lastVersionCode: Int
        get() = YoModel.settings.getInt("last_version_code", -1)
        set(value) {
            YoModel.settings.setInt("last_version_code", value)
        }

    @JvmStatic
    var activityStopTimestamp: Long
        get() = DateUtils.parseDate(YoModel.settings.getString("activity_stop_timestamp"))
        set(value) {
            // Goes through setString, so a null from formatDate removes the key instead of
            // storing an empty value.
            setString("activity_stop_timestamp", DateUtils.formatDate(value))
        }

    @JvmStatic
    var activitySessionCount: Long
        get() = YoModel.settings.getLong("activity_session_count", 0L)
        set(value) {
            YoModel.settings.setLong("activity_session_count", value)
        }

    /**
     * Unlike the counters here, the getter passes no explicit default, so an unset value comes
     * from settings.getLong's own default. The value is kept as a raw Long, not as a date string.
     */
    @JvmStatic
    var newLandscapesCheckGmt: Long
        get() = YoModel.settings.getLong("new_landscapes_check_gmt")
        set(value) {
            YoModel.settings.setLong("new_landscapes_check_gmt", value)
        }

    @JvmStatic
    var isNewLandscapesNotificationPending: Boolean
        get() = YoModel.settings.getBoolean("new_landscapes_notification_pending")
        set(value) {
            setBoolean("new_landscapes_notification_pending", value)
        }

    @JvmStatic
    var launchCount: Long
        get() = YoModel.settings.getLong("launchCount", 0L)
        set(value) {
            YoModel.settings.setLong("launchCount", value)
        }

    @JvmStatic
    var appDestroyTimestamp: Long
        get() = DateUtils.parseDate(YoModel.settings.getString("appDestroyTimestamp"))
        set(value) {
            setString("appDestroyTimestamp", DateUtils.formatDate(value))
        }

    @JvmStatic
    var savedAuthorLandscapeCounter: Long
        get() = YoModel.settings.getLong("savedAuthorLandscapeCounter", 0L)
        set(value) {
            YoModel.settings.setLong("savedAuthorLandscapeCounter", value)
        }

    @JvmStatic
    var isLocationOnboardingSeen: Boolean
        get() = YoModel.settings.getBoolean("pref_location_onboarding_seen")
        set(value) {
            setBoolean("pref_location_onboarding_seen", value)
        }

    @JvmStatic
    var isFixAerisStationPrefixesMigrated: Boolean
        get() = YoModel.settings.getBoolean("fix_aeris_station_prefixes_migrated_2")
        set(value) {
            setBoolean("fix_aeris_station_prefixes_migrated_2", value)
        }

    /**
     * This is stored as a formatted date string, like activityStopTimestamp, so reading it back
     * depends on DateUtils.parseDate accepting what formatDate produced.
     */
    @JvmStatic
    var nextFilesPurgeGmt: Long
        get() = DateUtils.parseDate(YoModel.settings.getString("nextFilesPurgeGmt"))
        set(value) {
            setString("nextFilesPurgeGmt", DateUtils.formatDate(value))
        }

    /**
     * The keyed accessors below delegate straight to YoModel.settings for keys that have no
     * dedicated property. Each getter takes the caller's default.
     */
    @JvmStatic
    fun getBoolean(key: String, default: Boolean): Boolean {
        return YoModel.settings.getBoolean(key, default)
    }

    @JvmStatic
    fun setBoolean(key: String, value: Boolean) {
        YoModel.settings.setBoolean(key, value)
    }

    @JvmStatic
    fun getInt(key: String, default: Int): Int {
        return YoModel.settings.getInt(key, default)
    }

    @JvmStatic
    fun setInt(key: String, value: Int) {
        YoModel.settings.setInt(key, value)
    }

    @JvmStatic
    fun getLong(key: String, default: Long): Long {
        return YoModel.settings.getLong(key, default)
    }

    @JvmStatic
    fun setLong(key: String, value: Long) {
        YoModel.settings.setLong(key, value)
    }

    /**
     * Uses getStringOrNull, so an unset key reads as null. Calling setString with null returns a
     * key to that state.
     */
    @JvmStatic
    fun getString(key: String): String? {
        return YoModel.settings.getStringOrNull(key)
    }

    @JvmStatic
    fun setString(key: String, value: String?) {
        if (value != null) {
            YoModel.settings.setString(key, value)
        } else {
            YoModel.settings.remove(key)
        }
    }
}
