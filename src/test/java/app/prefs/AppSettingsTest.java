/*
 * Each test sets values through the static setters, round-trips them with saveAndReload and checks
 * the getters, so a value passes only if it survives writing and reading the document, not just
 * the in-memory field. Beyond round trips it pins the time rules: the rate reminder turns due only
 * once more than a day has passed since the click, and the rate offer returns when the seen date
 * lies 366 days back. It also pins when the weather report button shows, from session count,
 * purchase and an explicit setting.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import time.DateUtils;
import yo.app.AppTestBase;
import yo.lib.mp.model.LicenseManager;
import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.options.GeneralSettings;
import yo.lib.mp.model.options.Options;
import yo.lib.mp.model.options.OptionsTest;

/** The stores kept in the options document: AppSettings, OfferPrefs and WeatherSettings. */
public class AppSettingsTest extends AppTestBase {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 86400000L;

    /** Saves, then reloads the app's options from the file, so getters read what was stored. */
    private static void saveAndReload() throws Exception {
        JSONObject json = OptionsTest.saved();
        // Feeding the saved document back through setJson replaces in-memory values, so only what
        // was written to the document can be read back.
        Options.getRead().setJson(json);
    }

    @Test
    public void appSettingsAreSavedAndReadBack() throws Exception {
        started();
        // The trailing 123 ms check that the timestamp keeps millisecond precision through the
        // round trip.
        long t = 1700000000123L;
        AppSettings.setFunEnabled(false);
        AppSettings.setShowExitConfirmation(false);
        AppSettings.setRadarTrialDaysLeft(2);
        AppSettings.alarmNotificationGuide.setShow(false);
        AppSettings.alarmNotificationGuide.setTimestamp(t);
        saveAndReload();
        assertFalse(AppSettings.isFunEnabled());
        assertFalse(AppSettings.isShowExitConfirmation());
        assertEquals(2, AppSettings.getRadarTrialDaysLeft());
        assertFalse(AppSettings.alarmNotificationGuide.isShow());
        assertEquals(t, AppSettings.alarmNotificationGuide.getTimestamp());
        // backgroundLocationGuide was not touched, so it still reads its default of true, showing
        // each guide is stored apart from the other.
        assertTrue(AppSettings.backgroundLocationGuide.isShow());
    }

    @Test
    public void rateReminderIsDueADayAfterTheClick() throws Exception {
        started();
        assertFalse(AppSettings.isRateReminderDue());
        AppSettings.markRateClicked();
        saveAndReload();
        assertTrue(AppSettings.getRateClickedGmt() > DateUtils.nowMillis() - 60000);
        assertFalse(AppSettings.isRateReminderDue());
        // A click time one minute inside the day (now − 86,340,000 ms) keeps the reminder not due;
        // one minute past the day (now − 86,460,000 ms) makes it due, so the boundary lies at one
        // day.
        AppSettings.putStringOption("rateClickedGmt", DateUtils.formatDate(DateUtils.nowMillis() - DAY + 60000));
        assertFalse(AppSettings.isRateReminderDue());
        AppSettings.putStringOption("rateClickedGmt", DateUtils.formatDate(DateUtils.nowMillis() - DAY - 60000));
        assertTrue(AppSettings.isRateReminderDue());
    }

    @Test
    public void offerPrefsAreSavedAndReadBack() throws Exception {
        started();
        // Defaults before any change: photoLandscape has launch count 10, radar has launch delta
        // 2, and the rate offer shows.
        assertEquals(10, OfferPrefs.getOfferLaunchCount("photoLandscape"));
        assertEquals(2, OfferPrefs.getOfferLaunchDelta("radar"));
        assertTrue(OfferPrefs.shouldShowRate());
        OfferPrefs.markFeatureSeen("radar");
        OfferPrefs.setOfferLaunchCount("radar", 5);
        OfferPrefs.setOfferLaunchDelta("radar", 7);
        OfferPrefs.setLastSaleDate(1700000000123L);
        OfferPrefs.INSTANCE.markRateSeen();
        saveAndReload();
        assertTrue(OfferPrefs.isFeatureSeen("radar"));
        // Marking radar seen leaves other features, such as alarm, unseen.
        assertFalse(OfferPrefs.isFeatureSeen("alarm"));
        assertEquals(5, OfferPrefs.getOfferLaunchCount("radar"));
        assertEquals(7, OfferPrefs.getOfferLaunchDelta("radar"));
        assertEquals(1700000000123L, OfferPrefs.getLastSaleDate());
        assertFalse(OfferPrefs.shouldShowRate());
        // 366 × DAY is computed as a long, 31,622,400,000 ms; a seen date that far back brings the
        // rate offer back.
        AppSettings.putStringOption("rateSeenGmt", DateUtils.formatDate(DateUtils.nowMillis() - 366 * DAY));
        assertTrue(OfferPrefs.shouldShowRate());
    }

    @Test
    public void weatherSettingsAreSavedAndReadBack() throws Exception {
        started();
        WeatherSettings settings = WeatherSettings.instance;
        settings.setKeepWeatherMs(DAY);
        // The second write replaces the first, and DAY + 1 checks that a non-round value is kept
        // exactly.
        settings.setKeepWeatherMs(DAY + 1);
        settings.setReportCount(3);
        saveAndReload();
        assertEquals(DAY + 1, settings.getKeepWeatherMs());
        assertEquals(3, settings.getReportCount());

        // The report button shows for free users from the 20th session on, unless set.
        GeneralSettings.setActivitySessionCount(19);
        assertFalse(settings.shouldShowReportButton());
        GeneralSettings.setActivitySessionCount(20);
        assertTrue(settings.shouldShowReportButton());
        LicenseManager license = YoModel.INSTANCE.getLicenseManager();
        // A purchase hides the button even past the session threshold; the finally puts the shared
        // licence back to free for later tests.
        license.setPurchased(true);
        try {
            assertFalse(settings.shouldShowReportButton());
        } finally {
            license.setPurchased(false);
        }
        // An explicit false hides the button even at 20 sessions for a free user.
        settings.setShowReportButton(false);
        assertFalse(settings.shouldShowReportButton());
    }
}
