/*
 * Shows advanced settings as a preference screen in android.R.id.content. The fragment copies
 * stored values into the switches in onStart and writes every switch back in onPause, so edits are
 * saved when the screen is left, not on each change. Visibility depends on whether the license is
 * free and on feature flags. The send report and advertising entries act as clicks that set a
 * result code and finish the activity for the caller to act on.
 */
package yo.host.ui.options;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.TwoStatePreference;

import i18n.AppUtils;

import ea.BasePreferenceFragment;

import app.AppContainer;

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
        super(AppContainer.geti().activityDependencies, android.R.id.content);
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setTitle(AppUtils.translate("Advanced"));
    }

    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {
        return new AdvancedSettingsFragment();
    }

    public static class AdvancedSettingsFragment extends BasePreferenceFragment {
        @Override
        protected void onCreatePreferences(Bundle savedInstanceState) {
            // Visibility is set before titles; findPreference returns null for keys missing from
            // the XML, so each key used here must exist in advanced_settings.
            addPreferencesFromResource(R.xml.advanced_settings);
            updateLicenseVisibility();

            Preference pref = findPreference("fun");
            pref.setTitle(AppUtils.translate("I want to have fun"));
            pref.setSummary(AppUtils.translate("Enable surprises"));

            findPreference("exit_confirmation").setTitle(AppUtils.translate("Exit confirmation"));

            findPreference("no_ads_on_launch").setTitle(AppUtils.translate("Disable ads on app launch"));

            findPreference("animate_photo_landscapes").setTitle(AppUtils.translate("Animate photo-landscapes"));

            findPreference("advertising").setTitle(AppUtils.translate("Advertising"));

            findPreference("send_report").setTitle(AppUtils.translate("Send report"));
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Accepts every change; values are not written here but read back from the switches in
            // saveSettings.
            return true;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            String key = preference.getKey();
            // Keys compare ignoring case: send_report sets result 5 and advertising sets result 8,
            // each finishing the activity. True marks the click consumed; false leaves other
            // preferences to default handling.
            if ("send_report".equalsIgnoreCase(key)) {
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
            // Saving runs before super.onPause, while the preference widgets still hold the user's
            // choices.
            saveSettings();
            super.onPause();
        }

        @Override
        public void onStart() {
            super.onStart();
            // Rebinding on every start overwrites the switches with stored values, so changes made
            // elsewhere show when the screen returns.
            bindPreferences();
        }

        private void saveSettings() {
            SwitchPreferenceCompat pref;
            pref = findPreference("fun");
            AppSettings.setFunEnabled(pref.isChecked());
            pref = findPreference("exit_confirmation");
            AppSettings.setShowExitConfirmation(pref.isChecked());
            pref = findPreference("no_ads_on_launch");
            AppSettings.setSkipPsi(pref.isChecked());
            pref = findPreference("animate_photo_landscapes");
            AppSettings.setAnimatePhotoLandscapes(pref.isChecked());
            TwoStatePreference tomorrowPref = findPreference("tomorrow_visible");
            YoModel.mpOptions.debug.setTomorrowVisible(tomorrowPref.isChecked());
            // apply runs once after all setters, including the tomorrow_visible option written to
            // the model.
            Options.getWrite().apply();
        }

        private void bindPreferences() {
            SwitchPreferenceCompat pref;
            pref = findPreference("fun");
            Objects.requireNonNull(pref);
            pref.setChecked(AppSettings.isFunEnabled());
            pref = findPreference("exit_confirmation");
            Objects.requireNonNull(pref);
            pref.setChecked(AppSettings.isShowExitConfirmation());
            pref = findPreference("no_ads_on_launch");
            Objects.requireNonNull(pref);
            pref.setChecked(AppSettings.isSkipPsi());
            Preference advertisingPref = findPreference("advertising");
            // Registers this fragment as click listener so clicks reach onPreferenceClick().
            advertisingPref.setOnPreferenceClickListener(this);
            TwoStatePreference tomorrowPref = findPreference("tomorrow_visible");
            tomorrowPref.setChecked(YoModel.mpOptions.debug.isTomorrowVisible());

            pref = findPreference("animate_photo_landscapes");
            pref.setChecked(AppSettings.isAnimatePhotoLandscapes());
            updateLicenseVisibility();
            // Only send_report is null-checked, so its listener is set just when the entry exists.
            Preference sendReportPref = findPreference("send_report");
            if (sendReportPref != null) {
                sendReportPref.setOnPreferenceClickListener(this);
            }
        }

        /**
         * exit_confirmation shows only for free licenses, no_ads_on_launch also needs ads allowed,
         * advertising also needs the support_gdpr flag, animate_photo_landscapes depends only on
         * its flag, and tomorrow_visible is always shown. Running at creation and on each start
         * lets license changes take effect on return.
         */
        private void updateLicenseVisibility() {
            LicenseManager licenseManager = YoModel.INSTANCE.getLicenseManager();
            FeatureFlags flags = AppContainer.geti().getFeatureFlags();
            Preference pref;
            pref = findPreference("exit_confirmation");
            pref.setVisible(licenseManager.isFree());
            pref = findPreference("no_ads_on_launch");
            pref.setVisible(licenseManager.isFree() && flags.isAdsAllowed());
            pref = findPreference("advertising");
            pref.setVisible(licenseManager.isFree() && flags.isEnabled("support_gdpr"));
            pref = findPreference("tomorrow_visible");
            pref.setVisible(true);
            pref = findPreference("animate_photo_landscapes");
            pref.setVisible(flags.isEnabled("photo_landscape_magic_parallax"));
        }
    }

}
