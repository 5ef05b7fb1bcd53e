package ug;

import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationInfoCollection;
import yo.lib.mp.model.weather.WeatherManager;

/**
 * The location a settings screen is about: the home location, or an unknown location (no id, no
 * name) when the home is not stored.
 */
public class LocationHolder {
    private LocationInfo location;

    public void init() {
        // The resolved id may have no stored info; the fallback keeps getLocation() non-null after
        // init().
        String id = YoModel.INSTANCE.getLocationManager().resolveHomeId();
        LocationInfo info = LocationInfoCollection.INSTANCE.getOrNull(id);
        location = info != null ? info : new LocationInfo(null);
    }

    /**
     * Null until init() is called.
     */
    public LocationInfo getLocation() {
        return location;
    }

    /**
     * The forecast provider is the same for every location.
     */
    public String getForecastProviderName() {
        String id = WeatherManager.INSTANCE.getForecastProviderId();
        // No provider set gives the default id.
        return id != null ? id : WeatherManager.DEFAULT_PROVIDER_ID;
    }
}
