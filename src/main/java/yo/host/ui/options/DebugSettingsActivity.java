/*
 * Shows debug options as a preference screen bound to YoModel.mpOptions.debug. onStart copies the
 * model into the widgets and onPause writes them back and applies the options, so the model holds
 * the values between visits. Several entries are hidden unless BuildFlags.debugFeatures is set.
 * The location monitor and minimum-hours lists get their entries and values built in code at run
 * time.
 */
package yo.host.ui.options;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.TwoStatePreference;

import i18n.AppUtils;

import ea.BasePreferenceFragment;

import app.AppContainer;

import ib.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import core.BuildFlags;

import yo.app.R;
import yo.lib.mp.model.Store;
import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.options.Options;

public class DebugSettingsActivity extends BaseActivity {
    public DebugSettingsActivity() {
        super(AppContainer.geti().activityDependencies, android.R.id.content);
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setTitle(AppUtils.translate("Debug"));
    }

    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {
        return new DebugSettingsFragment();
    }

    public static class DebugSettingsFragment extends BasePreferenceFragment {
        @Override
        protected void onCreatePreferences(Bundle savedInstanceState) {
            addPreferencesFromResource(R.xml.debug_settings);

            initPreferences();
        }

        @Override
        public void onPause() {
            saveSettings();
            super.onPause();
        }

        @Override
        public void onStart() {
            super.onStart();
            bindPreferences();
        }

        private void initPreferences() {
        }

        private void saveSettings() {

            // Each key must exist in debug_settings, since findPreference returns null for unknown
            // keys and the result is used directly.
            TwoStatePreference nanoMonitor = findPreference("nano_monitor");
            YoModel.mpOptions.debug.setNanoMonitorVisible(nanoMonitor.isChecked());

            TwoStatePreference fpsCounter = findPreference("fps_counter");
            YoModel.mpOptions.debug.setFpsCounterVisible(fpsCounter.isChecked());

            TwoStatePreference debugPanel = findPreference("debug_panel");
            YoModel.mpOptions.debug.setPanelVisible(debugPanel.isChecked());

            TwoStatePreference parallax = findPreference("parallax_panel");
            YoModel.mpOptions.debug.parallax.setPanelVisible(parallax.isChecked());

            TwoStatePreference visibility = findPreference("debug_visibility");
            YoModel.mpOptions.debug.setVisibilityVisible(visibility.isChecked());

            TwoStatePreference doNotLockLandscapes = findPreference("do_not_lock_landscapes");
            YoModel.mpOptions.debug.setLandscapesLockingDisabled(doNotLockLandscapes.isChecked());

            TwoStatePreference disableSplashAds = findPreference("disable_splash_ads");
            YoModel.mpOptions.debug.setSplashAdsDisabled(disableSplashAds.isChecked());

            // The hours list may be absent or unset, and then the stored value is left untouched.
            // Its values are digit strings from setupHoursList, so parseInt succeeds, e.g. "12"
            // gives 12.
            ListPreference hoursListPreference = findPreference("minimal_hours_to_fill_screen");
            if (hoursListPreference != null && hoursListPreference.getValue() != null) {
                String v = hoursListPreference.getValue();
                int hours = Integer.parseInt(v);
                YoModel.mpOptions.debug.setMinHoursToFillScreen(hours);
            }
            // invalidate comes before apply, after all the debug setters above.
            Options.getWrite().invalidate();
            Options.getWrite().apply();
        }

        private void bindPreferences() {
            SwitchPreferenceCompat pref;
            pref = findPreference("nano_monitor");
            pref.setChecked(YoModel.mpOptions.debug.isNanoMonitorVisible());

            pref = findPreference("fps_counter");
            pref.setChecked(YoModel.mpOptions.debug.isFpsCounterVisible());

            pref = findPreference("debug_panel");
            // Hidden entries are still checked from the model, so saveSettings writes their stored
            // value back unchanged.
            pref.setVisible(BuildFlags.debugFeatures);
            pref.setChecked(YoModel.mpOptions.debug.isPanelVisible());

            pref = findPreference("parallax_panel");
            pref.setChecked(YoModel.mpOptions.debug.parallax.isPanelVisible());

            pref = findPreference("debug_visibility");
            pref.setChecked(YoModel.mpOptions.debug.isVisibilityVisible());

            pref = findPreference("do_not_lock_landscapes");
            pref.setChecked(YoModel.mpOptions.debug.isLandscapesLockingDisabled());
            pref.setVisible(BuildFlags.debugFeatures);

            pref = findPreference("disable_splash_ads");
            pref.setChecked(YoModel.mpOptions.debug.isSplashAdsDisabled());
            pref.setVisible(BuildFlags.debugFeatures);

            setupLocationMonitor();
            setupHoursList();
        }

        private void setupLocationMonitor() {
            //the user selected location monitor id (via this settings page)
            String userId = YoModel.mpOptions.debug.getLocationServiceId();
            if (userId == null) {
                userId = AppContainer.defaultLocationServiceId();
            }
            CustomListPreference monitorPref = findPreference("geo_location_monitor");
            // The list is hidden unless debug features are on or the store matches the one checked
            // below, and setup stops before any entries are added.
            if (!BuildFlags.debugFeatures && !YoModel.store.equals(Store.HUAWEI)) {
                monitorPref.setVisible(false);
                return;
            }

            // Labels and ids are parallel lists: index 0 pairs "Pure Android" with pure_android,
            // and the second pair depends on the store.
            ArrayList<String> values = new ArrayList<>(Collections.singletonList("Pure Android"));
            ArrayList<String> ids = new ArrayList<>(Collections.singletonList("pure_android"));
            if (YoModel.store.equals(Store.HUAWEI)) {
                values.add("Huawei Fused");
                ids.add("huawei_fused");
            } else {
                values.add("Google Fused");
                ids.add("google_fused");
            }
            String[] valueStrings = values.toArray(new String[0]);
            CharSequence[] entryValues = ids.toArray(new String[0]);
            monitorPref.setEntries(valueStrings);
            monitorPref.setEntryValues(entryValues);
            monitorPref.setDialogTitle(AppUtils.translate("GeoLocation monitor"));

            // Unlike the other fields, the chosen id is saved right away in the change listener,
            // not in saveSettings.
            monitorPref.setValue(userId);
            monitorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String id = (String) newValue;

                    YoModel.mpOptions.debug.setLocationServiceId(id);

                    // The summary becomes the label at the same index as the new id; an id not in
                    // the list leaves it unchanged. Returning true lets the preference store the
                    // value.
                    int selectedIndex = Arrays.asList(monitorPref.getEntryValues()).indexOf(newValue);
                    if (selectedIndex != -1) {
                        monitorPref.setSummary(monitorPref.getEntries()[selectedIndex]);
                    }

                    return true;
                }
            });

            // Sets the initial summary the same way; a stored id matching no entry, such as one
            // not offered for this store, leaves no summary.
            int index = Arrays.asList(monitorPref.getEntryValues()).indexOf(userId);
            if (index != -1) {
                monitorPref.setSummary(monitorPref.getEntries()[index]);
            }
        }

        private void setupHoursList() {
            //the user selected min hours to fill screen
            CustomListPreference hoursPref = findPreference("minimal_hours_to_fill_screen");
            // Without debug features the list is hidden and left unfilled; saveSettings still
            // reads it and skips a null value.
            if (!BuildFlags.debugFeatures) {
                hoursPref.setVisible(false);
                return;
            }
            int minHours = YoModel.mpOptions.debug.getMinHoursToFillScreen();
            String selectedHours = "" + minHours;
            // Builds 19 options from 6 to 24 hours: i=0 gives "6" and i=18 gives 6+18 = "24".
            // Entries and values are the same strings.
            String[] values = new String[19];
            for (int i = 0; i < values.length; i++) {
                int x = 6 + i;
                values[i] = "" + x;
            }
            hoursPref.setEntries(values);
            hoursPref.setEntryValues(values);
            hoursPref.setDialogTitle(AppUtils.translate("Minimal hours to fill screen"));

            // The stored minimum is selected by its string form, e.g. 12 becomes "12"; a value
            // outside 6 to 24 matches no entry.
            hoursPref.setValue(selectedHours);
        }
    }
}
