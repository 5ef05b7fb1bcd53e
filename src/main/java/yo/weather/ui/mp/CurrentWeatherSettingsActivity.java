/*
 * Reads a location id from the starting intent, looks it up in LocationInfoCollection and shows
 * the text that WeatherProviderLabel builds for it as the activity's whole content.
 */
package yo.weather.ui.mp;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import qg.WeatherProviderLabel;

import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationInfoCollection;

/**
 * Shows the current-weather provider of the location in "extra_location_id".
 */
public class CurrentWeatherSettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = getIntent().getStringExtra("extra_location_id");
        LocationInfo location = id != null ? LocationInfoCollection.INSTANCE.getOrNull(id) : null;
        // With no extra or an unknown id a new LocationInfo is made from that id, which may be
        // null, so the label is still built from a LocationInfo.
        if (location == null) {
            location = new LocationInfo(id);
        }
        TextView view = new TextView(this);
        view.setText(new WeatherProviderLabel(location).getLabel());
        setContentView(view);
    }
}
