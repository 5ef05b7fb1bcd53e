package yo.weather.ui.mp;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ug.LocationHolder;

/**
 * Shows the forecast provider for the location in "extra_location_id"; the forecast provider is
 * the same for every location.
 */
public class ForecastWeatherSettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        // The location extra is not read, since one forecast provider serves every location.
        view.setText(new LocationHolder().getForecastProviderName());
        setContentView(view);
    }
}
