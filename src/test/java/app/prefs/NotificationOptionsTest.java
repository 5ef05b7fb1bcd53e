/*
 * Tests NotificationOptions, the notification node of the options document, against the saved
 * file, the licence and the device. read loads a whole document holding only the given
 * notification object, so every key it leaves out falls back to its default. The licence feeds the
 * default of the forecast switch, the system-blocked flag resets an offer in OfferPrefs, and the
 * theme default depends on maker, model and API level. putBack restores the shared licence and
 * node after each test.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import kotlinx.serialization.json.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import rs.lib.mp.json.JsonUtil;
import yo.app.AppTestBase;
import yo.lib.mp.model.LicenseManager;
import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.options.Options;
import yo.lib.mp.model.options.OptionsTest;

public class NotificationOptionsTest extends AppTestBase {
    /**
     * The offer whose launch counters the system-blocked flag resets.
     */
    private static final String OFFER = "temperatureNotificationMissing";

    private static JsonObject parse(String text) {
        return (JsonObject) JsonUtil.INSTANCE.parse(text);
    }

    private static void read(String notification) throws Exception {
        Options.getRead().setJson(new JSONObject("{\"notification\":" + notification + "}"));
    }

    /** The node is a shared object: a start with no file puts the defaults back. */
    @After
    public void putBack() throws Exception {
        // An empty licence object and a cleared purchase leave a free licence with no trial for
        // the next test.
        YoModel.INSTANCE.getLicenseManager().readJson(parse("{}"));
        YoModel.INSTANCE.getLicenseManager().setPurchased(false);
        read("{}");
    }

    @Test
    public void optionsAreSavedAndRead() throws Exception {
        started();
        assertFalse(NotificationOptions.isForecastEnabled());
        NotificationOptions.setOngoingNotificationEnabled(false);
        NotificationOptions.setOnLockScreenEnabled(false);
        NotificationOptions.setForecastEnabled(true);
        JSONObject saved = OptionsTest.saved().getJSONObject("notification");
        // Setters write through at once; note the stored keys differ from the setter names, e.g.
        // the ongoing switch is saved as enable.
        assertFalse(saved.getBoolean("enable"));
        assertFalse(saved.getBoolean("enableOnLockScreen"));
        assertTrue(saved.getBoolean("enableForecast"));
        assertEquals("default", saved.getString("theme"));

        read("{\"enableOnLockScreen\":false}");
        // Missing keys fall back to defaults, ongoing on and forecast off, while the given
        // enableOnLockScreen false is kept.
        assertTrue(NotificationOptions.isOngoingNotificationEnabled());
        assertFalse(NotificationOptions.isOnLockScreenEnabled());
        assertFalse(NotificationOptions.isForecastEnabled());

        // The forecast is on by default for a free licence in trial.
        LicenseManager license = YoModel.INSTANCE.getLicenseManager();
        license.readJson(parse("{\"trial\":true}"));
        read("{}");
        assertTrue(NotificationOptions.isForecastEnabled());
        license.setPurchased(true);
        read("{}");
        // After a purchase the same empty read turns the forecast default back off.
        assertFalse(NotificationOptions.isForecastEnabled());
    }

    @Test
    public void systemBlockedResetsTheOffer() throws Exception {
        started();
        OfferPrefs.setOfferLaunchCount(OFFER, 5);
        OfferPrefs.setOfferLaunchDelta(OFFER, 9);
        NotificationOptions.setOngoingNotificationSystemBlocked(true);
        // Setting the flag zeroes the launch count and sets the delta to 2, whatever they were
        // before (5 and 9 here).
        assertEquals(0, OfferPrefs.getOfferLaunchCount(OFFER));
        assertEquals(2, OfferPrefs.getOfferLaunchDelta(OFFER));

        // Also while a file is read: the count is reset from its default of 2.
        read("{}");
        // The first read puts the defaults back, where the launch count is 2, so the drop to 0
        // here comes from reading the flag.
        read("{\"systemBlocked\":true}");
        assertTrue(NotificationOptions.isOngoingNotificationSystemBlocked());
        assertEquals(0, OfferPrefs.getOfferLaunchCount(OFFER));
        // The flag read from the file is written back to the saved document as well.
        assertTrue(OptionsTest.saved().getJSONObject("notification").getBoolean("systemBlocked"));
    }

    @Test
    public void themeDefaultFollowsMakerAndApi() {
        // Runs without started(): readTheme needs only the parsed object and the Build values.
        JsonObject none = parse("{}");
        JsonObject dark = parse("{\"theme\":\"dark\"}");
        NotificationOptions options = NotificationOptions.INSTANCE;
        ShadowBuild.setManufacturer("HUAWEI");
        ShadowBuild.setModel("P20");
        // A HUAWEI P20 at the test's default API level ignores the stored dark and gets default.
        assertEquals("default", options.readTheme(dark));
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field shared by later tests, so it is set by reflection and restored
        // in finally.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            // At API 28 a stored dark is kept; with no theme HUAWEI P20 gets day, HUAWEI Nexus 6P
            // default, asus Nexus 6P day and samsung Nexus 6P default.
            assertEquals("dark", options.readTheme(dark));
            assertEquals("day", options.readTheme(none));
            ShadowBuild.setModel("Nexus 6P");
            assertEquals("default", options.readTheme(none));
            ShadowBuild.setManufacturer("asus");
            assertEquals("day", options.readTheme(none));
            ShadowBuild.setManufacturer("samsung");
            assertEquals("default", options.readTheme(none));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
