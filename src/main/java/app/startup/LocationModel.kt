/*
 * Holds location-related app state on top of YoModel's shared location manager: options, widget
 * settings and an icon picker. initialize() loads stored options and checks that the home location
 * has info, falling back to the default home otherwise. startListening() then sets up option
 * saving and subscribes to collection changes, which update landscape info and options.
 * purgeUnusedLocations() removes collection entries not reachable from home, recents, geo, IP and
 * widget locations, entries with station, landscape or name data, and their cities.
 */
package app.startup

import app.AppContainer
import core.BuildFlags
import core.CrashReporter
import core.EventBus
import core.Trace
import download.LocationInfoDownloader
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import setup.DataInit
import text.StringUtils
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeServer
import yo.lib.mp.model.location.LocationId
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.location.LocationInfoDelta
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.ui.WeatherIconPicker
import yo.widget.WidgetSettings

class LocationModel {
    private var initialized = false

    /**
     * Bound to this model so it can read and write the widget settings below.
     */
    val options: OptionsStore =  OptionsStore(this)

    val locationManager = YoModel.locationManager

    private val widgetManager = WidgetSettings()
    val widgets: WidgetSettings get() = widgetManager

    val iconPicker = WeatherIconPicker()

    init {
        // This sets the downloader on the shared YoModel location manager, so each new
        // LocationModel replaces the one set before it.
        locationManager.locationInfoDownloader = LocationInfoDownloader()
    }

    /**
     * Returns the ids purgeUnusedLocations keeps. Cities are gathered in a second pass and added
     * after the loop, so a city's own city is not followed. For example, location A with cityId C
     * keeps C even when C has no station, landscape or name.
     */
    private fun collectKnownLocationIds(): HashSet<String> {
        val locationIds: HashSet<String> = collectRequiredLocationIds()
        var fixedHomeId = locationManager.fixedHomeId
        if (fixedHomeId != null) {
            locationIds.add(LocationId.normalizeId(fixedHomeId))
        }
        var ipLocationInfo = locationManager.ipLocationInfo
        val ipLocationId = ipLocationInfo?.locationId
        if (ipLocationId != null) {
            locationIds.add(LocationId.normalizeId(ipLocationId))
        }
        for ((id, locationInfo) in LocationInfoCollection.map) {
            val locationId = LocationId.normalizeId(id)
            val landscapeId = locationInfo.landscapeId
            if (
                (locationInfo.stationInfo != null)
                || (landscapeId != null)
                || locationInfo.hasName()
            ) {
                if (!locationIds.contains(locationId)) {
                    locationIds.add(locationId)
                }
            }
        }

        val cityIds = HashSet<String>()
        for (locationId in locationIds) {
            val info = LocationInfoCollection.getOrNull(locationId)
            // Ids without a collection entry are logged and skipped here but stay in the returned
            // set.
            if (info == null){
                Trace.warn("info is null, locationId=$locationId, fixedHomeId=$fixedHomeId")
                continue
            }
            var cityId = info.serverInfo.cityId
            if (cityId != null) {
                cityIds.add(LocationId.normalizeId(cityId))
            }
        }
        locationIds.addAll(cityIds)

        return locationIds
    }

    /**
     * Home, recent, geo and widget ids are added exactly as returned; only the IP location id is
     * normalized here.
     */
    private fun collectRequiredLocationIds(): HashSet<String> {
        var res = HashSet<String>()

        val homeId = locationManager.resolveHomeId()
        res.add(homeId)

        res.addAll(locationManager.recentLocations)

        val locationId = locationManager.geoLocationInfo.locationId
        if(locationId != null && !res.contains(locationId)) res.add(locationId)

        val ipLocationInfo = locationManager.ipLocationInfo
        if (ipLocationInfo != null) {
            var id = ipLocationInfo.locationId
            // An IP location info with a null location id throws IllegalStateException.
            checkNotNull(id)
            id = LocationId.normalizeId(id)
            if (!res.contains(id)) res.add(id)
        }

        for (record in widgetManager.getWidgetInfos()) {
            // Widgets bound to "#home" are skipped; the resolved home id is already in the set.
            if (StringUtils.equals(record.locationId, "#home")) continue
            res.add(record.locationId)
        }

        return res
    }

    /**
     * Applies landscape changes from one location delta. Each item's flag is cleared after being
     * copied onto its LandscapeInfo. Each info's apply() runs inside the loop, and the
     * collection's apply() runs once at the end.
     */
    private fun updateLandscapes(delta: LocationInfoDelta) {
        val model = AppContainer.geti().model
        val locationManager = model.locationManager
        val locationId = delta.id
        for (deltaItem in delta.landscapeItems) {
            val id = LandscapeServer.resolvePhotoLandscapeUrl(deltaItem.shortId)
            var info = LandscapeInfoCollection.get(id)
            if (info == null) {
                info = LandscapeInfo(id)
                // put into collection so that we can update info and then apply()
                LandscapeInfoCollection.put(info)
            }
            // isNew wins when both flags are set, and isReloadRequired then stays set on the item.
            // The notified flag is cleared only when the delta belongs to the current home
            // location.
            if (deltaItem.isNew) {
                Trace.log("isNew, id=" + deltaItem.shortId)
                deltaItem.isNew = false
                info.setNew(true)
                if (locationManager.resolveHomeId() == locationId) {
                    // reset the notified flag of the home location landscape
                    info.setNotified(false)
                }
            } else if (deltaItem.isReloadRequired) {
                Trace.log("isReloadPending, id=" + deltaItem.shortId)
                deltaItem.isReloadRequired = false
                info.redownloadPending = true
            }
            info.apply()
        }
        LandscapeInfoCollection.apply()
    }

    /**
     * May run once only. A second call fails the check, but DataInit.beforeInit() has already run
     * by then. Options are loaded before the home check.
     */
    fun initialize() {
        DataInit.beforeInit()
        check(!initialized) {
            ("Already initialized")
        }
        initialized = true

        options.load()

        val homeId = locationManager.resolveHomeId()
        val homeInfo: LocationInfo? = LocationInfoCollection.getOrNull(homeId)
        // Debug builds throw. Other builds report the error with homeId attached and then reset
        // home to the default.
        if (homeInfo == null) {
            val reporter = CrashReporter.shared
            reporter.setParam("homeId", homeId)
            val e = IllegalStateException("homeInfo is null, Oxford assigned")
            if (BuildFlags.isDebug) {
                throw e
            } else {
                reporter.report(e)
            }
            // fall back to the default home
            YoModel.locationManager.resetHomeToDefault()
        }
    }

    /**
     * Purges entries whose normalized id is neither known nor the default home id. Each entry is
     * fetched by LocationId.stripGn of its normalized id, and that key must exist or the !!
     * throws. An entry resolving to the current home id throws before anything is removed.
     */
    fun purgeUnusedLocations() {
        val ids = collectKnownLocationIds()
        val all = LocationInfoCollection.map
        var toPurge = ArrayList<String>()
        for (id in all.keys) {
            val normalId = LocationId.normalizeId(id)
            if (ids.contains(normalId)) continue
            if (LocationManager.DEFAULT_HOME_ID == normalId) {
                // never purge Oxford
                continue
            }
            toPurge.add(normalId)
        }
        if (toPurge.isEmpty()) return
        Trace.log("purgeLocations: unused " + toPurge.size + " of " + all.size)
        for (id in toPurge) {
            val stripId = LocationId.stripGn(id)
            val info = all[stripId]!!
            Trace.log("location purged, id=" + stripId)
            if (info.id == locationManager.resolveHomeId()) {
                throw IllegalStateException("Attempt to delete home")
            }
            LocationInfoCollection.remove(info)
            if (info.serverInfo.id == LocationManager.DEFAULT_HOME_ID) {
                throw IllegalStateException("removing Oxford")
            }
        }
    }

    /**
     * Each event is cast to a DeltaEvent carrying a LocationInfoCollection.Delta; any other event
     * type throws ClassCastException. Landscapes are updated for every info delta before the
     * options are told about the update.
     */
    private val locationChangeListener = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
            EventBus.getInstance().checkThread()
            val delta: LocationInfoCollection.Delta = (e as DeltaEvent).delta as LocationInfoCollection.Delta
            Trace.log("onLocationInfoCollectionChange(), delta...\n${delta}")
            for (infoDelta in delta.infoDeltas) {
                updateLandscapes(infoDelta)
            }
            options.handleLocationsUpdate()
        }
    }

    /**
     * Called from HostLoadTask's finish listener. Option listeners are registered, and main-thread
     * protection is enabled, before this model subscribes to collection changes.
     */
    fun startListening() {
        options.setUp()
        LocationInfoCollection.setMainThreadProtectionEnabled( true)
        LocationInfoCollection.onChange.add(locationChangeListener)
    }

    /**
     * LocaleLoadTask checks the device language code against supportedLocales by exact match; any
     * code not listed falls back to English.
     */
    companion object {
        @JvmField
        var ready = false

        /**
         * Supported languages, 40 of them
         */
        @JvmField
        var supportedLocales = arrayOf(
            "en",
            "es",
            "ar",
            "fa",
            "bg",
            "id",
            "bs",
            "ca",
            "et",
            "eu",
            "nl",
            "de",
            "sk",
            "cs",
            "da",
            "fr",
            "pl",
            "hu",
            "sv",
            "it",
            "no",
            "tr",
            "hr",
            "sr",
            "mk",
            "sl",
            "ru",
            "uk",
            "ro",
            "pt",
            "fi",
            "sq",
            "lv",
            "el",
            "ja",
            "ko",
            "chs",
            "cht",
            "vi",
            "be"
        )

        @JvmField
        var enabled = true
    }
}
