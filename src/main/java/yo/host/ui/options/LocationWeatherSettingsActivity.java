/*
 * Shows the current-weather and forecast providers for the location held by a LocationHolder, each
 * as a clickable property row. Each row opens its settings screen for a result, and on return the
 * summaries are rebuilt from the holder so the labels reflect any change. The holder is
 * initialized before the title and rows are bound, since all of them read its location.
 */
package yo.host.ui.options;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import i18n.AppUtils;

import ge.ForecastIntents;

import app.AppContainer;

import ib.BaseActivity;

import core.BuildFlags;
import core.CrashReporter;

import qg.WeatherProviderLabel;

import ug.LocationHolder;

import yo.app.R;
import yo.lib.view.PropertyView;
import yo.weather.ui.mp.CurrentWeatherSettingsActivity;

public class LocationWeatherSettingsActivity extends BaseActivity {
    private LocationHolder locationHolder;

    public LocationWeatherSettingsActivity() {
        super(AppContainer.geti().activityDependencies);
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.location_weather_settings_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's up arrow behaves like the back button.
        toolbar.setNavigationOnClickListener(view -> onNavigationClick(view));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        locationHolder = new LocationHolder();
        locationHolder.init();
        setTitle(locationHolder.getLocation().getName());
        bindCurrentProvider();
        bindForecastProvider();
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    private void openCurrentWeather(Intent intent, View view) {
        startActivityForResult(intent, 1);
    }

    private void openForecast(Intent intent, View view) {
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are ignored while isReady() is false, so the bind methods only run on a ready
        // activity.
        if (!isReady()) return;
        // Request 1 comes from openCurrentWeather and refreshes both rows; request 2 comes from
        // openForecast and refreshes only the forecast row; any other code goes to the superclass.
        if (requestCode == 1) {
            bindCurrentProvider();
            bindForecastProvider();
            return;
        } else if (requestCode == 2) {
            bindForecastProvider();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void bindCurrentProvider() {
        PropertyView view = findViewById(R.id.current_provider_property);
        view.setTitle(AppUtils.translate("Current weather"));
        view.setSummary(new WeatherProviderLabel(locationHolder.getLocation()).getLabel());


        // A missing id throws in builds with debugChecks and is otherwise reported, returning
        // before the click listener is set, so the row shows its title and summary but cannot be
        // opened.
        String id = locationHolder.getLocation().getId();
        if (id == null) {
            if (BuildFlags.debugChecks) {
                throw new IllegalStateException("Location id null");
            }
            CrashReporter.shared.report(new IllegalStateException("Location id null"));
            return;
        }
        Intent intent = new Intent(this, CurrentWeatherSettingsActivity.class);
        intent.putExtra("extra_location_id", id);
        view.setOnClickListener(view1 -> openCurrentWeather(intent, view1));
    }

    private void bindForecastProvider() {
        PropertyView view = findViewById(R.id.forecast_provider_property);
        view.setTitle(AppUtils.translate("Weather forecast"));
        view.setSummary(locationHolder.getForecastProviderName());
        // The intent is built once per bind with the current location id and reused on every click
        // until the next bind.
        Intent intent = ForecastIntents.createIntent(locationHolder.getLocation().getId());
        view.setOnClickListener(view1 -> openForecast(intent, view1));
    }
}
