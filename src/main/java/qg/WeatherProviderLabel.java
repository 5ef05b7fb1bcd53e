package qg;

import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.weather.WeatherManager;

/**
 * The current-weather provider of a location, with its station when the location has one.
 */
public class WeatherProviderLabel {
    private final LocationInfo location;

    public WeatherProviderLabel(LocationInfo location) {
        this.location = location;
    }

    public String getLabel() {
        String id = WeatherManager.INSTANCE.getCurrentProviderId();
        // Falls back to the default provider id when no current one is set.
        String label = id != null ? id : WeatherManager.DEFAULT_PROVIDER_ID;
        String stationInfo = location.getStationInfo();
        if (stationInfo != null) {
            // Provider "p" with station info "s" gives "p, station s".
            label += ", station " + stationInfo;
        }
        return label;
    }
}
