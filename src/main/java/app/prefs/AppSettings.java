/*
 * Settings live as keys of the JSON object from Options.geti, some of them grouped in nested
 * objects: fun, parallax, landscapesThatWereSelected, appUpdate and one object per guide. Getters
 * fetch the JSON with create false and fall back to a default chosen per key. Setters fetch it
 * with create true, write the value, then call invalidate on Options.getWrite(). Several mark and
 * set methods read first and return without writing when the stored value already matches.
 * Timestamps are stored as strings from DateUtils.formatDate and read back through
 * DateUtils.parseDate.
 */
package app.prefs;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;

import yo.lib.mp.model.options.Options;

import time.DateUtils;
import core.BuildFlags;
import platform.Log;

/**
 * Reads and writes general settings in the Options store.
 */
public class AppSettings {
    /**
     * 10 seconds, one day or 30 days, depending on the build flags.
     */
    public static final long checkIntervalMs = BuildFlags.isDebug ? 10000 : BuildFlags.isBeta ? 86400000 : 2592000000L;

    /**
     * Each guide keeps its "show" flag and "timestamp" in its own top-level object, named by the
     * string given here.
     */
    public static GuideState backgroundLocationGuide = new GuideState("backgroundLocationDisabledGuide");
    public static GuideState alarmNotificationGuide = new GuideState("alarmNotificationDisabledGuide");
    public static GuideState authoredLandscapesGuide = new GuideState("authoredLandscapesAndroidQMigrationGuide");

    public static boolean isTutorialSwipeDownComplete() {
        return getOption("tutorialSwipeDownComplete", false);
    }

    public static void markLandscapeButtonTapped() {
        // The tapped flag is written only once. The timestamp below is rewritten on every call, so
        // it holds the latest tap, and a single invalidate covers both writes.
        if (!wasLandscapeButtonTapped()) {
            JsonUtil.setBoolean(getOptionsNode(true), "landscapeButtonTapped", true);
        }
        String timestamp = DateUtils.formatDate(DateUtils.nowMillis());
        JsonUtil.setString(getOptionsNode(true), "landscapeButtonTapTimestamp", timestamp);
        Options.getWrite().invalidate();
    }

    public static void markRegionsUpgraded() {
        setOption("wereRegionsUpgradedForYoWindow_2_7", true);
    }

    public static boolean areRegionsUpgraded() {
        return getOption("wereRegionsUpgradedForYoWindow_2_7", false);
    }

    public static void markHudSwipedDown() {
        // Returning early leaves an already-set flag alone and skips a needless invalidate. The
        // other mark methods follow the same pattern.
        if (wasHudSwipedDown()) return;
        setOption("wasHudSwipedDown", true);
    }

    public static void markHudSwipedUp() {
        if (wasHudSwipedUp()) return;
        setOption("wasHudSwipedUp", true);
    }

    public static void markPhotoLandscapeMade() {
        if (wasPhotoLandscapeMade()) return;
        setOption("photoLandscapeMade", true);
    }

    public static void markPhotoLandscapesUpgraded() {
        setOption("werePhotoLandscapesUpgradedForYoWindow_2_4", true);
    }


    public static void putLongOption(String name, long value) {
        Log.e("OptionsGeneral", "putOption: %s -> %d", name, value);
        // Writes any long under a caller-chosen top-level key. getLongOption reads it back with
        // its own default.
        JsonUtil.setLong(getOptionsNode(true), name, value);
        Options.getWrite().invalidate();
    }

    public static void putStringOption(String name, String value) {
        Log.e("OptionsGeneral", "putOption: %s -> %s", name, value);
        JsonUtil.setString(getOptionsNode(true), name, value);
        Options.getWrite().invalidate();
    }

    public static void removeOption(String name) {
        // Removes a top-level key. After that, getters return their defaults for that key.
        JsonUtil.remove(getOptionsNode(true), name);
        Options.getWrite().invalidate();
    }

    public static void setAnimatePhotoLandscapes(boolean value) {
        setOption("animatePhotoLandscapes", value);
    }

    public static void markLandscapeSelected() {
        if (isLandscapeWasSelected()) return;
        setOption("landscapeWasSelected", true);
    }

    public static void setFunEnabled(boolean value) {
        // Stored as "enabled" inside the "fun" child object. isFunEnabled reads true when it is
        // absent.
        JsonUtil.setBoolean(getFunNode(true), "enabled", value);
        Options.getWrite().invalidate();
    }

    public static void setGmtCorrectionMinutes(int minutes) {
        JsonUtil.setInt(getOptionsNode(true), "gmtCorrectionMinutes", minutes);
        Options.getWrite().invalidate();
    }

    public static void setImmersiveMode(boolean value) {
        setOption("immersiveMode", value);
    }

    public static void setInstallVersionCode(int versionCode) {
        JsonUtil.setInt(getOptionsNode(true), "installVersionCode", versionCode);
        Options.getWrite().invalidate();
    }

    public static void markNamedLandscapeSelected(String landscapeId) {
        if (wasLandscapeSelected(landscapeId))
            return;
        // Records each landscape id as a true entry in "landscapesThatWereSelected". Ids already
        // recorded are skipped, with no write.
        JsonUtil.setBoolean(getLandscapesSelectedNode(true), landscapeId, true);
        Options.getWrite().invalidate();
    }


    public static void setParallaxEnabled(boolean value) {
        // Stored as parallax.enabled, creating the "parallax" object if needed.
        JsonUtil.setBoolean(JsonUtil.getObject(getOptionsNode(true), "parallax", true), "enabled", value);
        Options.getWrite().invalidate();
    }


    public static void setRadarLastUseTimestamp(long timestamp) {
        String timestampString = DateUtils.formatDate(timestamp);
        JsonUtil.setString(getOptionsNode(true), "radarLastUseTimestamp", timestampString);
        Options.getWrite().invalidate();
    }

    public static void setRadarTrialDaysLeft(int value) {
        JsonUtil.setInt(getOptionsNode(true), "radarTrialDaysLeft", value);
        Options.getWrite().invalidate();
    }

    public static void markRateClicked() {
        // Stores the click time as a formatted string. isRateReminderDue measures from it.
        String timestampString = DateUtils.formatDate(DateUtils.nowMillis());
        JsonUtil.setString(getOptionsNode(true), "rateClickedGmt", timestampString);
        Options.getWrite().invalidate();
    }


    public static void setShowExitConfirmation(boolean value) {
        // A value equal to the stored one, or to the default true when the key is absent, causes
        // no write.
        if (isShowExitConfirmation() == value) return;
        setOption("showExitConfirmation", value);
    }

    public static void setShowExternalStorageAlert(boolean value) {
        setOption("showExternalStorageAlert", value);
    }

    public static void setSkipPsi(boolean value) {
        if (isSkipPsi() == value) return;
        setOption("skipPsi", value);
    }

    public static void setTutorialComplete(boolean value) {
        setOption("tutorialComplete", value);
    }

    public static boolean isOnboardingComplete() {
        // True only when all four flags are set. Each one reads false when absent, so fresh
        // options give false.
        return isTutorialComplete() && isTutorialInspectorComplete() && wasHudSwipedDown() && wasHudSwipedUp();
    }

    public static void setTutorialInspectorComplete(boolean value) {
        setOption("tutorialInspectorComplete", value);
    }

    public static void clearPhotoLandscapeMade() {
        setOption("photoLandscapeMade", false);
    }

    public static void setTutorialSwipeDownCancelled(boolean value) {
        setOption("tutorialSwipeDownCancelled", value);
    }

    private static JSONObject getFunNode(boolean create) {
        return JsonUtil.getObject(getOptionsNode(false), "fun", create);
    }

    public static void setTutorialSwipeDownComplete(boolean value) {
        setOption("tutorialSwipeDownComplete", value);
    }

    public static int getGmtCorrectionMinutes() {
        return JsonUtil.getInt(getOptionsNode(false), "gmtCorrectionMinutes", 0);
    }

    public static boolean isAnimatePhotoLandscapes() {
        return getOption("animatePhotoLandscapes", true);
    }

    public static int getInstallVersionCode() {
        // Reads -1 when no install version code has been stored.
        return JsonUtil.getInt(getOptionsNode(false), "installVersionCode", -1);
    }

    public static boolean isLandscapeWasSelected() {
        return getOption("landscapeWasSelected", false);
    }

    public static long getLandscapeButtonTapTimestamp() {
        String text = JsonUtil.getString(getOptionsNode(false), "landscapeButtonTapTimestamp");
        return DateUtils.parseDate(text);
    }

    public static boolean wasHudSwipedDown() {
        return getOption("wasHudSwipedDown", false);
    }

    private static JSONObject getLandscapesSelectedNode(boolean create) {
        return JsonUtil.getObject(getOptionsNode(false), "landscapesThatWereSelected", create);
    }

    public static boolean wasHudSwipedUp() {
        return getOption("wasHudSwipedUp", false);
    }

    /**
     * Every top-level setting in this class goes through this root. AppUpdateOffer and GuideState
     * go to Options.geti directly.
     */
    private static JSONObject getOptionsNode(boolean create) {
        return Options.geti(create).getJson();
    }

    public static boolean wasLandscapeButtonTapped() {
        return getOption("landscapeButtonTapped", false);
    }

    public static long getLongOption(String name, long defaultValue) {
        return JsonUtil.getLong(getOptionsNode(false), name, defaultValue);
    }

    public static boolean wasLandscapeSelected(String name) {
        return JsonUtil.getBoolean(getLandscapesSelectedNode(false), name, false);
    }


    public static String getStringOption(String name) {
        // Reads null when the key is absent, which getOptionUri and the timestamp getters pass on.
        return JsonUtil.getStringOrDefault(getOptionsNode(false), name, null);
    }


    public static boolean wasPhotoLandscapeMade() {
        return getOption("photoLandscapeMade", false);
    }

    public static long getRadarLastUseTimestamp() {
        String text = getStringOption("radarLastUseTimestamp");
        return DateUtils.parseDate(text);
    }

    public static boolean wasPhotoLandscapesUpgraded() {
        return getOption("werePhotoLandscapesUpgradedForYoWindow_2_4", false);
    }

    public static int getRadarTrialDaysLeft() {
        // A trial that was never stored reads as 5 days left.
        return JsonUtil.getInt(getOptionsNode(false), "radarTrialDaysLeft", 5);
    }

    public static long getRateClickedGmt() {
        String timestamp = getStringOption("rateClickedGmt");
        return DateUtils.parseDate(timestamp);
    }

    /**
     * Read helper for boolean settings. The default differs per key, for example true for
     * showExitConfirmation and false for skipPsi.
     */
    private static boolean getOption(String name, boolean defaultValue) {
        return JsonUtil.getBoolean(getOptionsNode(false), name, defaultValue);
    }

    /**
     * Every boolean setter ends here, so each write is followed by invalidate on
     * Options.getWrite().
     */
    private static void setOption(String name, boolean value) {
        JsonUtil.setBoolean(getOptionsNode(true), name, value);
        Options.getWrite().invalidate();
    }

    public static Uri getOptionUri(String name) {
        String value = getStringOption(name);
        // An empty or missing string gives null rather than an empty Uri.
        if (TextUtils.isEmpty(value)) return null;
        return Uri.parse(value);
    }

    public static boolean isFunEnabled() {
        return JsonUtil.getBoolean(getFunNode(false), "enabled", true);
    }

    public static boolean isImmersiveMode() {
        return getOption("immersiveMode", false);
    }

    public static boolean isParallaxEnabled() {
        // The build flag overrides any stored value. Otherwise the default is true when
        // parallax.enabled is not stored.
        if (BuildFlags.isParallaxDisabled) return false;
        return JsonUtil.getBoolean(JsonUtil.findObject(getOptionsNode(false), "parallax"), "enabled", true);
    }

    public static boolean isRateReminderDue() {
        long clickedGmt = getRateClickedGmt();
        if (clickedGmt == 0) {
            // never clicked
            return false;
        }

        // Due only when more than one day has passed. With a click at 1000 and now at 86401001,
        // the difference is 86400001, so the result is true. Exactly 86400000 gives false.
        return DateUtils.nowMillis() - clickedGmt > 86400000;
    }

    public static boolean isShowExitConfirmation() {
        return getOption("showExitConfirmation", true);
    }

    public static boolean isShowExternalStorageAlert() {
        return getOption("showExternalStorageAlert", true);
    }

    public static boolean isShowUnlimitedVsFreeAlert() {
        return getOption("showUnlimitedVsFreeAlert", true);
    }

    public static boolean isSkipPsi() {
        return getOption("skipPsi", false);
    }

    public static boolean isShowStatusBar() {
        return getOption("showStatusBar", true);
    }

    public static boolean isTutorialComplete() {
        return getOption("tutorialComplete", false);
    }

    public static boolean isTutorialInspectorComplete() {
        return getOption("tutorialInspectorComplete", false);
    }

    public static boolean isTutorialSwipeDownCancelled() {
        return getOption("tutorialSwipeDownCancelled", false);
    }

    /**
     * Keeps the last offered app version code in a top-level "appUpdate" object. It reads 0 until
     * it is set.
     */
    public static class AppUpdateOffer {

        private static JSONObject getAppUpdateNode(boolean create) {
            return JsonUtil.getObject(Options.geti(create).getJson(), "appUpdate", create);
        }

        public static long getLastOfferVersionCode() {
            return JsonUtil.getLong(getAppUpdateNode(false), "lastOfferVersionCode", 0);
        }

        public static void setLastOfferVersionCode(long value) {
            JsonUtil.setLong(getAppUpdateNode(true), "lastOfferVersionCode", value);
            Options.getWrite().invalidate();
        }
    }

    public static class GuideState {
        protected final String guideName;

        public GuideState(String name) {
            guideName = name;
        }

        public JSONObject getGuideJson(boolean isWrite) {
            // isWrite is passed as create for both the Options lookup and this guide's object.
            return JsonUtil.getObject(Options.geti(isWrite).getJson(), guideName, isWrite);
        }

        public long getTimestamp() {
            String text = JsonUtil.getStringOrDefault(getGuideJson(false), "timestamp", null);
            return DateUtils.parseDate(text);
        }

        public void setShow(boolean value) {
            JSONObject guideJson = getGuideJson(true);
            JsonUtil.setBoolean(guideJson, "show", value);
            Options.getWrite().invalidate();
        }

        public void setTimestamp(long timestamp) {
            // Compares the parsed stored time with the new one and skips the write and invalidate
            // when they are equal.
            if (getTimestamp() == timestamp) return;
            JSONObject guideJson = getGuideJson(true);
            JsonUtil.setString(guideJson, "timestamp", DateUtils.formatDate(timestamp));
            Options.getWrite().invalidate();
        }

        public boolean isShow() {
            // The guide counts as shown until setShow(false) stores an explicit flag.
            return JsonUtil.getBoolean(getGuideJson(false), "show", true);
        }
    }
}
