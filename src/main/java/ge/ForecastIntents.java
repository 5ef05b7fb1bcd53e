/*
 * Builds the explicit intent that opens the forecast weather settings screen for one location id.
 */
package ge;

import android.content.Intent;

import app.AppContainer;

import yo.weather.ui.mp.ForecastWeatherSettingsActivity;

public class ForecastIntents {
    /**
     * Opens the forecast settings of the given location.
     */
    public static Intent createIntent(String locationId) {
        // AppContainer must already exist, since geti() throws otherwise.
        Intent intent = new Intent(AppContainer.geti().getContext(), ForecastWeatherSettingsActivity.class);
        intent.putExtra("extra_location_id", locationId);
        return intent;
    }
}
