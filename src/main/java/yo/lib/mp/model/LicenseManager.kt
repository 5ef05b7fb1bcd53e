package yo.lib.mp.model

import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonUtil

/**
 * The app's licence. The store's billing service is not part of this build, so nothing here makes
 * the app paid: only a test's own setPurchased() call does.
 */
class LicenseManager {
    private var purchased = false
    private var trial = false

    /**
     * Free until setPurchased(true); the trial state does not change this.
     */
    fun isFree(): Boolean = !purchased

    fun isTrial(): Boolean = trial

    fun setPurchased(value: Boolean) {
        purchased = value
    }

    /**
     * Reads the stored trial state.
     */
    fun readJson(json: JsonObject) {
        // A missing key means no trial.
        trial = JsonUtil.getBoolean(json, "trial", false)
    }
}
