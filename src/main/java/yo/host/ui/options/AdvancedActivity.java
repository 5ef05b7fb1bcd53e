package yo.host.ui.options;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.TwoStatePreference;

import a7.AppUtils;

import ea.BasePreferenceFragment;

import i9.AppContainer;

import ib.BaseActivity;

import java.util.Objects;

import app.prefs.AppSettings;

import s9.FeatureFlags;

import yo.app.R;
import yo.lib.mp.model.LicenseManager;
import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.options.Options;

public class AdvancedActivity extends BaseActivity {
    public AdvancedActivity() {
        super(AppContainer.instance().activityDependencies, android.R.id.content);
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setTitle(AppUtils.translate("Advanced"));
    }

    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {
        return new AdvancedSettingsFragment();
    }

    /**
     * Settings are loaded into the switches on start and written back on pause, so edits persist
     * whenever the screen is left.
     */
    public static class AdvancedSettingsFragment extends BasePreferenceFragment {
        @Override
        protected void onCreatePreferences(Bundle savedInstanceState) {
            m(R.xml.advanced_settings);
            updateLicenseVisibility();
            PreferenceScreen screen = (PreferenceScreen) e("root");

            Preference pref = e("fun");
            pref.C0(AppUtils.translate("I want to have fun"));
            pref.z0(AppUtils.translate("Enable surprises"));

            e("exit_confirmation").C0(AppUtils.translate("Exit confirmation"));

            e("no_ads_on_launch").C0(AppUtils.translate("Disable ads on app launch"));

            e("animate_photo_landscapes").C0(AppUtils.translate("Animate photo-landscapes"));

            e("advertising").C0(AppUtils.translate("Advertising"));

            e("send_report").C0(AppUtils.translate("Send report"));
        }

        @Override
        public boolean h(Preference preference, Object newValue) {
            // Every change is accepted; values are read from the switches in saveSettings.
            return true;
        }

        @Override
        public boolean i(Preference preference) {
            String key = preference.o();
            if ("send_report".equalsIgnoreCase(key)) {
                // Result codes 5 and 8 tell the launching activity which action was chosen; the
                // activity closes right away.
                getActivity().setResult(5);
                getActivity()
                    .finish();
                return true;
            } else if ("advertising".equalsIgnoreCase(key)) {
                getActivity().setResult(8);
                getActivity()
                    .finish();
                return true;
            }

            return false;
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

        private void saveSettings() {
            SwitchPreferenceCompat pref;
            pref = (SwitchPreferenceCompat) e("fun");
            AppSettings.setFunEnabled(pref.J0());
            pref = (SwitchPreferenceCompat) e("exit_confirmation");
            AppSettings.setShowExitConfirmation(pref.J0());
            pref = (SwitchPreferenceCompat) e("no_ads_on_launch");
            AppSettings.setSkipPsi(pref.J0());
            pref = (SwitchPreferenceCompat) e("animate_photo_landscapes");
            AppSettings.setAnimatePhotoLandscapes(pref.J0());
            TwoStatePreference tomorrowPref = (SwitchPreferenceCompat) e("tomorrow_visible");
            YoModel.mpOptions.debug.setTomorrowVisible(tomorrowPref.J0());
            // Writes all settings in one apply after every value is set.
            Options.getWrite().apply();
        }

        private void bindPreferences() {
            SwitchPreferenceCompat pref;
            pref = (SwitchPreferenceCompat) e("fun");
            Objects.requireNonNull(pref);
            pref.K0(AppSettings.isFunEnabled());
            pref = (SwitchPreferenceCompat) e("exit_confirmation");
            Objects.requireNonNull(pref);
            pref.K0(AppSettings.isShowExitConfirmation());
            pref = (SwitchPreferenceCompat) e("no_ads_on_launch");
            Objects.requireNonNull(pref);
            pref.K0(AppSettings.isSkipPsi());
            Preference advertisingPref = e("advertising");
            // Registers this fragment as click listener so clicks reach i().
            advertisingPref.x0(this);
            TwoStatePreference tomorrowPref = (SwitchPreferenceCompat) e("tomorrow_visible");
            tomorrowPref.K0(YoModel.mpOptions.debug.isTomorrowVisible());

            pref = (SwitchPreferenceCompat) e("animate_photo_landscapes");
            pref.K0(AppSettings.isAnimatePhotoLandscapes());
            updateLicenseVisibility();
            Preference pref3 = e("send_report");
            if (pref3 != null) {
                pref3.x0(this);
            }
        }

        private void updateLicenseVisibility() {
            LicenseManager licenseManager = YoModel.INSTANCE.getLicenseManager();
            FeatureFlags flags = AppContainer.instance().getFeatureFlags();
            Preference pref;
            pref = e("exit_confirmation");
            // Paid licenses hide the free-only options; the ads option also needs ads allowed, and
            // advertising needs the support_gdpr flag.
            pref.D0(licenseManager.isFree());
            pref = e("no_ads_on_launch");
            pref.D0(licenseManager.isFree() && flags.isAdsAllowed());
            pref = e("advertising");
            pref.D0(licenseManager.isFree() && flags.isEnabled("support_gdpr"));
            pref = e("tomorrow_visible");
            pref.D0(true);
            pref = e("animate_photo_landscapes");
            pref.D0(flags.isEnabled("photo_landscape_magic_parallax"));
        }
    }

}
