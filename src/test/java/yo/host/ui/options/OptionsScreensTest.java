/*
 * Builds each settings activity with Robolectric after the app has started, sets shared model
 * state beforehand, and checks rendered rows, preference visibility and checked state, started
 * activities and result codes. Preference screens are reached through the controller field, which
 * pref() reads, so each test assigns controller before it uses pref, checked or click. Changes are
 * checked twice: in the model after pause, and in the options file by polling with savedWith until
 * the saved JSON holds a given fragment. putBack restores the static flags, the store, the weather
 * providers and the purchase state after each test.
 */
package yo.host.ui.options;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import app.AppContainer;
import app.prefs.AppSettings;

import core.BuildFlags;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import s9.FeatureFlags;

import yo.app.App;
import yo.app.AppTestBase;
import yo.app.R;
import yo.lib.mp.model.Store;
import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.location.LocationInfoCollection;
import yo.lib.mp.model.options.DebugOptions;
import yo.lib.mp.model.options.GeneralSettings;
import yo.lib.mp.model.weather.WeatherManager;
import yo.lib.view.PropertyView;
import yo.weather.ui.mp.CurrentWeatherSettingsActivity;
import yo.weather.ui.mp.ForecastWeatherSettingsActivity;

/** The location weather, About, Advanced and Debug screens. */
public class OptionsScreensTest extends AppTestBase {
    /**
     * Holds the most recently built preference activity; building a new one changes which screen
     * pref() and its helpers read.
     */
    private ActivityController<? extends AppCompatActivity> controller;

    /**
     * These are static fields, and Robolectric keeps classes loaded between tests, so every value
     * a test changes is put back here.
     */
    @After
    public void putBack() {
        WeatherManager.INSTANCE.setProviders(null, null);
        YoModel.INSTANCE.getLicenseManager().setPurchased(false);
        YoModel.store = Store.GOOGLE;
        BuildFlags.debugChecks = false;
        BuildFlags.showClientId = false;
        BuildFlags.debugFeatures = false;
    }

    /** A property row as "title|value". */
    private static String row(Activity activity, int id) {
        // Relies on the title being child 0 and the value child 1 of the PropertyView; any other
        // layout breaks the casts.
        PropertyView view = activity.findViewById(id);
        return ((TextView) view.getChildAt(0)).getText() + "|" + ((TextView) view.getChildAt(1)).getText();
    }

    private <T extends Preference> T pref(String key) {
        // The preference fragment sits in android.R.id.content; findPreference returns null for an
        // unknown key, and because the generic cast is unchecked, a wrong type fails only at the
        // caller.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) controller.get()
            .getSupportFragmentManager().findFragmentById(android.R.id.content);
        return fragment.findPreference(key);
    }

    private boolean checked(String key) {
        return ((TwoStatePreference) pref(key)).isChecked();
    }

    /**
     * Clicks the keys in the given order, and each click toggles a two-state preference just as a
     * tap would.
     */
    private void click(String... keys) {
        for (String key : keys) pref(key).performClick();
    }

    private void savedWith(String text) {
        File file = new File(app().getFilesDir(), App.OPTIONS_FILE);
        // A missing or unreadable file counts as "not yet", so the wait runs until the text
        // appears or idleUntil's ten-second limit fails the test.
        idleUntil(() -> {
            try {
                return new String(Files.readAllBytes(file.toPath())).contains(text);
            } catch (IOException e) {
                return false;
            }
        });
    }

    /**
     * Calls a public method with no arguments, by name, on the JavaScript bridge object;
     * reflection errors are rethrown unchecked so that the test fails with the cause.
     */
    private static Object call(Object bridge, String name) {
        try {
            return bridge.getClass().getMethod(name).invoke(bridge);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void locationWeatherShowsProvidersAndOpensTheirScreens() {
        started();
        // The station set here shows up in the current row as ", station EGTK" after the provider
        // name.
        LocationInfoCollection.INSTANCE.getOrNull("2640729").setStationInfo("EGTK");
        Activity activity = Robolectric.buildActivity(LocationWeatherSettingsActivity.class).setup().get();
        assertEquals("Oxford", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("Current weather|default, station EGTK", row(activity, R.id.current_provider_property));
        assertEquals("Weather forecast|default", row(activity, R.id.forecast_provider_property));

        // Each row starts its provider screen for a result, with request code 1 for current and 2
        // for forecast, and passes the location id as extra_location_id.
        activity.findViewById(R.id.current_provider_property).performClick();
        IntentForResult current = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, current.requestCode);
        assertEquals(CurrentWeatherSettingsActivity.class.getName(), current.intent.getComponent().getClassName());
        assertEquals("gn:2640729", current.intent.getStringExtra("extra_location_id"));
        activity.findViewById(R.id.forecast_provider_property).performClick();
        IntentForResult forecast = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, forecast.requestCode);
        assertEquals(ForecastWeatherSettingsActivity.class.getName(), forecast.intent.getComponent().getClassName());
        assertEquals("gn:2640729", forecast.intent.getStringExtra("extra_location_id"));

        // A result for request 2 rebinds only the forecast row, for request 1 both rows.
        WeatherManager.INSTANCE.setProviders("c1", "f1");
        shadowOf(activity).receiveResult(forecast.intent, Activity.RESULT_OK, null);
        assertEquals("Current weather|default, station EGTK", row(activity, R.id.current_provider_property));
        assertEquals("Weather forecast|f1", row(activity, R.id.forecast_provider_property));
        WeatherManager.INSTANCE.setProviders("c2", "f2");
        shadowOf(activity).receiveResult(current.intent, Activity.RESULT_OK, null);
        assertEquals("Current weather|c2, station EGTK", row(activity, R.id.current_provider_property));
        assertEquals("Weather forecast|f2", row(activity, R.id.forecast_provider_property));
    }

    @Test
    public void locationWithoutIdGetsNoCurrentWeatherClick() {
        started();
        // Emptying the collection leaves the screen with no location id. Without debugChecks the
        // screen logs under the CrashReporter tag and leaves the row without a click listener;
        // with debugChecks the same case throws IllegalStateException during setup.
        LocationInfoCollection.INSTANCE.getMap().clear();
        // Clears earlier log lines so that the first CrashReporter entry is the one from this
        // build.
        ShadowLog.clear();
        Activity activity = Robolectric.buildActivity(LocationWeatherSettingsActivity.class).setup().get();
        assertFalse(activity.findViewById(R.id.current_provider_property).hasOnClickListeners());
        assertTrue(ShadowLog.getLogsForTag("CrashReporter").get(0).msg.contains("Location id null"));

        BuildFlags.debugChecks = true;
        assertThrows(IllegalStateException.class, () -> Robolectric.buildActivity(LocationWeatherSettingsActivity.class).setup());
    }

    @Test
    public void aboutLoadsPageWithBridge() throws Exception {
        started();
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("About", activity.getSupportActionBar().getTitle().toString());
        WebView web = activity.findViewById(R.id.web_content);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        // The page is loaded as data with the asset folder as base URL, and its text must call the
        // bridge's getBuildVersion.
        assertEquals("file:///android_asset/about/about.html", page.baseUrl);
        assertTrue(page.data, page.data.contains("javaApi.getBuildVersion()"));

        // The wait dialog closes when loading reaches 100.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Progress 60 leaves the dialog open.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
        assertTrue(dialog.isShowing());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertFalse(dialog.isShowing());

        Object bridge = shadowOf(web).getJavascriptInterface("javaApi");
        assertEquals("Made in Russia with Love.", call(bridge, "getMessageFromRussia"));
        // With showClientId on, the client id is appended to "1.0 (1)" after a newline and "<br/>"
        // as cid=c42.
        assertEquals("1.0 (1)", call(bridge, "getBuildVersion"));
        GeneralSettings.setClientId("c42");
        BuildFlags.showClientId = true;
        assertEquals("1.0 (1)\n<br/>cid=c42", call(bridge, "getBuildVersion"));

        // The page calls enableDebug off the main thread; the toggle waits for the main thread.
        Thread thread = new Thread(() -> call(bridge, "enableDebug"));
        thread.start();
        thread.join();
        // The activity finishes as soon as the call returns, but debug mode is still off until the
        // main looper runs.
        assertTrue(activity.isFinishing());
        assertFalse(YoModel.mpOptions.debug.isDebugMode());
        ShadowLooper.idleMainLooper();
        assertTrue(YoModel.mpOptions.debug.isDebugMode());
    }

    @Test
    public void aboutUpGoesBack() {
        started();
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Clicking the Up item, android.R.id.home, finishes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void advancedShowsAndSavesSettings() {
        started();
        // These presets decide the initial checked states; each is the reverse of what one click
        // makes, so clicking every key once flips all five.
        AppSettings.setFunEnabled(false);
        AppSettings.setShowExitConfirmation(true);
        AppSettings.setSkipPsi(true);
        AppSettings.setAnimatePhotoLandscapes(true);
        YoModel.mpOptions.debug.setTomorrowVisible(true);
        controller = Robolectric.buildActivity(AdvancedActivity.class).setup();
        assertEquals("Advanced", controller.get().getTitle().toString());
        assertEquals("I want to have fun", pref("fun").getTitle().toString());
        assertFalse(checked("fun"));
        assertTrue(checked("exit_confirmation"));
        assertTrue(checked("no_ads_on_launch"));
        assertTrue(checked("animate_photo_landscapes"));
        assertTrue(checked("tomorrow_visible"));

        click("fun", "exit_confirmation", "no_ads_on_launch", "animate_photo_landscapes", "tomorrow_visible");
        // The new values are asserted only after pause, so they are written to the settings by the
        // time the screen pauses.
        controller.pause();
        assertTrue(AppSettings.isFunEnabled());
        assertFalse(AppSettings.isShowExitConfirmation());
        assertFalse(AppSettings.isSkipPsi());
        assertFalse(AppSettings.isAnimatePhotoLandscapes());
        assertFalse(YoModel.mpOptions.debug.isTomorrowVisible());
        // Of these values, only the debug option tomorrowVisible is checked in the saved options
        // JSON.
        savedWith("\"tomorrowVisible\":false");
    }

    @Test
    public void advancedItemsFinishWithTheirCodesAndFollowLicenceAndFlags() {
        started();
        // The container's shared FeatureFlags instance is changed here, so the changes reach the
        // activities built afterwards.
        FeatureFlags flags = AppContainer.geti().getFeatureFlags();
        controller = Robolectric.buildActivity(AdvancedActivity.class).setup();
        // With the defaults (ads allowed, neither flag enabled, not purchased), exit confirmation
        // and no-ads-on-launch are shown, while advertising and the photo animation toggle are
        // hidden.
        assertTrue(pref("exit_confirmation").isVisible());
        assertTrue(pref("no_ads_on_launch").isVisible());
        assertFalse(pref("advertising").isVisible());
        assertFalse(pref("animate_photo_landscapes").isVisible());
        // The items are told apart by result code: "send_report" finishes with 5 and "advertising"
        // with 8.
        pref("send_report").performClick();
        assertEquals(5, shadowOf(controller.get()).getResultCode());
        assertTrue(controller.get().isFinishing());

        // Together these changes hide no-ads-on-launch and show both advertising and the animation
        // toggle.
        flags.setAdsAllowed(false);
        flags.getEnabled().add("support_gdpr");
        flags.getEnabled().add("photo_landscape_magic_parallax");
        controller = Robolectric.buildActivity(AdvancedActivity.class).setup();
        assertFalse(pref("no_ads_on_launch").isVisible());
        assertTrue(pref("animate_photo_landscapes").isVisible());
        assertTrue(pref("advertising").isVisible());
        pref("advertising").performClick();
        assertEquals(8, shadowOf(controller.get()).getResultCode());
        assertTrue(controller.get().isFinishing());

        // After a purchase, exit confirmation and advertising are hidden, but tomorrow_visible
        // still shows.
        YoModel.INSTANCE.getLicenseManager().setPurchased(true);
        controller = Robolectric.buildActivity(AdvancedActivity.class).setup();
        assertFalse(pref("exit_confirmation").isVisible());
        assertFalse(pref("advertising").isVisible());
        assertTrue(pref("tomorrow_visible").isVisible());
    }

    @Test
    public void debugShowsAndSavesOptions() {
        started();
        DebugOptions debug = YoModel.mpOptions.debug;
        debug.setFpsCounterVisible(true);
        debug.parallax.setPanelVisible(true);
        debug.setMinHoursToFillScreen(20);
        // debugFeatures is what makes debug_panel visible; without it, the next test finds that
        // item hidden.
        BuildFlags.debugFeatures = true;
        controller = Robolectric.buildActivity(DebugSettingsActivity.class).setup();
        assertEquals("Debug", controller.get().getTitle().toString());
        assertFalse(checked("nano_monitor"));
        assertTrue(checked("fps_counter"));
        assertTrue(checked("parallax_panel"));
        assertTrue(pref("debug_panel").isVisible());
        // Each of the seven keys is clicked once; after pause, the keys that started unchecked
        // read true, and fps_counter and parallax_panel, which were preset to true, read false.
        click("nano_monitor", "fps_counter", "debug_panel", "parallax_panel", "debug_visibility", "do_not_lock_landscapes", "disable_splash_ads");

        ListPreference monitor = pref("geo_location_monitor");
        // On the default store the monitor offers pure_android and google_fused, with Google Fused
        // as the current value and summary.
        assertArrayEquals(new CharSequence[] {"pure_android", "google_fused"}, monitor.getEntryValues());
        assertEquals("google_fused", monitor.getValue());
        assertEquals("Google Fused", monitor.getSummary().toString());
        // callChangeListener runs the listener without setting the value itself; here the listener
        // stores the id in the debug options and updates the summary, and returning true accepts
        // the change.
        assertTrue(monitor.callChangeListener("pure_android"));
        assertEquals("pure_android", debug.getLocationServiceId());
        assertEquals("Pure Android", monitor.getSummary().toString());
        // The integer 20 is shown as the string "20"; setting "8" reads back as 8 after pause.
        ListPreference hours = pref("minimal_hours_to_fill_screen");
        assertEquals("20", hours.getValue());
        hours.setValue("8");

        controller.pause();
        assertTrue(debug.isNanoMonitorVisible());
        assertFalse(debug.isFpsCounterVisible());
        assertTrue(debug.isPanelVisible());
        assertFalse(debug.parallax.isPanelVisible());
        assertTrue(debug.isVisibilityVisible());
        assertTrue(debug.isLandscapesLockingDisabled());
        assertTrue(debug.isSplashAdsDisabled());
        assertEquals(8, debug.getMinHoursToFillScreen());
        // Both waits poll the same file; each passes once the file holds its own fragment.
        savedWith("\"minHoursToFillScreen\":8");
        savedWith("\"locationServiceId\":\"pure_android\"");
    }

    @Test
    public void debugItemsFollowBuildAndStore() {
        started();
        controller = Robolectric.buildActivity(DebugSettingsActivity.class).setup();
        // On the default store, without debugFeatures, all five of these items are hidden.
        for (String key : new String[] {"debug_panel", "do_not_lock_landscapes", "disable_splash_ads", "minimal_hours_to_fill_screen", "geo_location_monitor"}) {
            assertFalse(key, pref(key).isVisible());
        }

        // Switching the store to Huawei makes the monitor visible, with Huawei entries and
        // huawei_fused selected.
        YoModel.store = Store.HUAWEI;
        controller = Robolectric.buildActivity(DebugSettingsActivity.class).setup();
        ListPreference monitor = pref("geo_location_monitor");
        assertTrue(monitor.isVisible());
        assertArrayEquals(new CharSequence[] {"Pure Android", "Huawei Fused"}, monitor.getEntries());
        assertEquals("huawei_fused", monitor.getValue());
    }
}
