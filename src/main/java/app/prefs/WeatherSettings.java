/*
 * Keeps weather preferences in a "userWeather" object of the Options JSON, reached through the
 * single shared instance. Getters read with create false and a default chosen per key. Setters
 * fetch the node with create true, which already invalidates Options, then write and invalidate
 * again. The keepWeatherMs and reportCount setters return early when the value is unchanged.
 */
package app.prefs;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;

import yo.lib.mp.model.LicenseManager;
import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.options.GeneralSettings;
import yo.lib.mp.model.options.Options;

public final class WeatherSettings {
    public static final WeatherSettings instance = new WeatherSettings();

    private WeatherSettings() {
    }

    private final JSONObject getUserWeatherNode(boolean create) {
        JSONObject result = JsonUtil.getObject(Options.geti(create).getJson(), "userWeather", create);
        if (create) Options.getWrite().invalidate();
        return result;
    }

    public final long getKeepWeatherMs() {
        // The default is 15 minutes: 15 * 60 * 1000 = 900000 ms.
        return JsonUtil.getLong(getUserWeatherNode(false), "keepWeatherMs", 15 * 60 * 1000);
    }

    public final long getReportCount() {
        return JsonUtil.getLong(getUserWeatherNode(false), "reportCount", 0);
    }

    /**
     * Whether the report button should be shown. Unless set explicitly, it is shown
     * for free users with at least 20 activity sessions.
     *
     * @return true if the button should be shown
     */
    public final boolean shouldShowReportButton() {
        LicenseManager licenseManager = YoModel.INSTANCE.getLicenseManager();
        // 20 sessions on a free license gives true. 19 sessions, or a license that is not free,
        // gives false.
        boolean enabled = GeneralSettings.getActivitySessionCount() >= 20 && licenseManager.isFree();
        return isReportButtonEnabled(enabled);
    }

    public final boolean isReportButtonEnabled(boolean defaultValue) {
        // A stored showReportButton always wins. defaultValue applies only while the key is
        // absent.
        return JsonUtil.getBoolean(getUserWeatherNode(false), "showReportButton", defaultValue);
    }

    public final void setKeepWeatherMs(long milliseconds) {
        // An unchanged value returns before getUserWeatherNode(true), so no node is created and
        // Options is not invalidated.
        if (getKeepWeatherMs() == milliseconds) return;
        JsonUtil.setLong(getUserWeatherNode(true), "keepWeatherMs", milliseconds);
        Options.getWrite().invalidate();
    }

    public final void setShowReportButton(boolean show) {
        JsonUtil.setBoolean(getUserWeatherNode(true), "showReportButton", show);
        Options.getWrite().invalidate();
    }

    public final void setReportCount(long value) {
        if (getReportCount() == value) return;

        JsonUtil.setLong(getUserWeatherNode(true), "reportCount", value);
        Options.getWrite().invalidate();
    }
}
