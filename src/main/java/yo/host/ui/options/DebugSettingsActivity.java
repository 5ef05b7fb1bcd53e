package yo.host.ui.options;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.TwoStatePreference;

import a7.AppUtils;

import ea.BasePreferenceFragment;

import i9.AppContainer;

import ib.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import n6.BuildFlags;

import yo.app.R;
import yo.lib.mp.model.Store;
import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.options.Options;

/**
 * Debug options screen; switches are bound on start and saved on pause.
 */
public class DebugSettingsActivity extends BaseActivity {
    public DebugSettingsActivity() {
        super(AppContainer.instance().activityDependencies, android.R.id.content);
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setTitle(a7.AppUtils.translate("Debug"));
    }

    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {
        return new DebugSettingsFragment();
    }

    public static class DebugSettingsFragment extends BasePreferenceFragment {
        @Override
        protected void onCreatePreferences(Bundle savedInstanceState) {
            m(R.xml.debug_settings);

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

            TwoStatePreference nanoTest = (SwitchPreferenceCompat) e("nano_monitor");
            YoModel.mpOptions.debug.setNanoMonitorVisible(nanoTest.J0());

            TwoStatePreference fpsCounter = (SwitchPreferenceCompat) e("fps_counter");
            YoModel.mpOptions.debug.setFpsCounterVisible(fpsCounter.J0());

            TwoStatePreference debugPanel = (SwitchPreferenceCompat) e("debug_panel");
            YoModel.mpOptions.debug.setPanelVisible(debugPanel.J0());

            TwoStatePreference parallax = (SwitchPreferenceCompat) e("parallax_panel");
            YoModel.mpOptions.debug.parallax.setPanelVisible(parallax.J0());

            TwoStatePreference visibility = (SwitchPreferenceCompat) e("debug_visibility");
            YoModel.mpOptions.debug.setVisibilityVisible(visibility.J0());

            TwoStatePreference doNotLockLandscapes = (SwitchPreferenceCompat) e("do_not_lock_landscapes");
            YoModel.mpOptions.debug.setLandscapesLockingDisabled(doNotLockLandscapes.J0());

            TwoStatePreference disableSplashAds = (SwitchPreferenceCompat) e("disable_splash_ads");
            YoModel.mpOptions.debug.setSplashAdsDisabled(disableSplashAds.J0());

            ListPreference hoursListPreference = (ListPreference) e("minimal_hours_to_fill_screen");
            if (hoursListPreference != null && hoursListPreference.V0() != null) {
                String v = hoursListPreference.V0();
                // Entries are generated numeric strings from setupHoursList, so parsing succeeds
                // for values picked there.
                int hours = Integer.parseInt(v);
                YoModel.mpOptions.debug.setMinHoursToFillScreen(hours);
            }
            Options.getWrite().apply();
            Options.getWrite().apply();
        }

        private void bindPreferences() {
            SwitchPreferenceCompat pref;
            pref = (SwitchPreferenceCompat) e("nano_monitor");
            pref.K0(YoModel.mpOptions.debug.isNanoMonitorVisible());

            pref = (SwitchPreferenceCompat) e("fps_counter");
            pref.K0(YoModel.mpOptions.debug.isFpsCounterVisible());

            pref = (SwitchPreferenceCompat) e("debug_panel");
            // Several switches are hidden unless debugFeatures is set, but their values are still
            // bound and saved.
            pref.D0(BuildFlags.debugFeatures);
            pref.K0(YoModel.mpOptions.debug.isPanelVisible());

            pref = (SwitchPreferenceCompat) e("parallax_panel");
            pref.K0(YoModel.mpOptions.debug.parallax.isPanelVisible());

            pref = (SwitchPreferenceCompat) e("debug_visibility");
            pref.K0(YoModel.mpOptions.debug.isVisibilityVisible());

            pref = (SwitchPreferenceCompat) e("do_not_lock_landscapes");
            pref.K0(YoModel.mpOptions.debug.isLandscapesLockingDisabled());
            pref.D0(BuildFlags.debugFeatures);

            pref = (SwitchPreferenceCompat) e("disable_splash_ads");
            pref.K0(YoModel.mpOptions.debug.isSplashAdsDisabled());
            pref.D0(BuildFlags.debugFeatures);

            setupLocationMonitor();
            setupHoursList();
        }

        private void setupLocationMonitor() {
            //the user selected location monitor id (via this settings page)
            String userId = YoModel.mpOptions.debug.getLocationServiceId();
            // With no saved choice, the default location service id is preselected.
            if (userId == null) {
                userId = AppContainer.defaultLocationServiceId();
            }
            CustomListPreference monitorPref = (CustomListPreference) e("geo_location_monitor");
            // The monitor list appears only with debugFeatures or in the Huawei store build.
            if (!BuildFlags.debugFeatures && !YoModel.store.equals(Store.HUAWEI)) {
                monitorPref.D0(false);
                return;
            }

            ArrayList<String> values = new ArrayList<>(Collections.singletonList("Pure Android"));
            ArrayList<String> ids = new ArrayList<>(Collections.singletonList("pure_android"));
            // The second entry depends on the store: Huawei Fused there, Google Fused otherwise;
            // Pure Android is always first.
            if (YoModel.store.equals(Store.HUAWEI)) {
                values.add("Huawei Fused");
                ids.add("huawei_fused");
            } else {
                values.add("Google Fused");
                ids.add("google_fused");
            }
            String[] valueStrings = values.toArray(new String[0]);
            CharSequence[] entryValues = ids.toArray(new String[0]);
            monitorPref.X0(valueStrings);
            monitorPref.Y0(entryValues);
            monitorPref.P0(AppUtils.translate("GeoLocation monitor"));

            monitorPref.Z0(userId);
            monitorPref.w0(new Preference.d_2() {

                @Override
                public boolean h(Preference preference, Object newValue) {
                    String id = (String) newValue;

                    YoModel.mpOptions.debug.setLocationServiceId(id);

                    // Summary shows the entry label matching the chosen id; an unknown id leaves
                    // the summary unchanged.
                    int selectedIndex = Arrays.asList(monitorPref.U0()).indexOf(newValue);
                    if (selectedIndex != -1) {
                        monitorPref.z0(monitorPref.S0()[selectedIndex]);
                    }

                    return true;
                }
            });

            int index = Arrays.asList(monitorPref.U0()).indexOf(userId);
            if (index != -1) {
                monitorPref.z0(monitorPref.S0()[index]);
            }
        }

        private void setupHoursList() {
            //the user selected min hours to fill screen
            CustomListPreference hoursPref = (CustomListPreference) e("minimal_hours_to_fill_screen");
            if (!BuildFlags.debugFeatures) {
                hoursPref.D0(false);
                return;
            }
            int minHours = YoModel.mpOptions.debug.getMinHoursToFillScreen();
            String userId = "" + minHours;
            // 19 entries from 6 to 24, e.g. index 0 is "6" and index 18 is "24"; entry values
            // equal the labels.
            String[] values = new String[19];
            for (int i = 0; i < values.length; i++) {
                int x = 6 + i;
                values[i] = "" + x;
            }
            CharSequence[] entryValues = values;
            hoursPref.X0(values);
            hoursPref.Y0(entryValues);
            hoursPref.P0(AppUtils.translate("Minimal hours to fill screen"));

            // A stored value outside 6–24 matches no entry.
            hoursPref.Z0(userId);
        }
    }
}
