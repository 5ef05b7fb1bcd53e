/*
 * Resolves the app locale from the device default and falls back to English for unsupported
 * languages. It always loads the English string table, and for any other language it loads the
 * localized table on top of it. The resolved locale id is applied when the task finishes.
 */
package app.startup

import android.content.Context
import app.AppContainer
import core.BuildFlags
import core.Trace
import i18n.AppUtils
import platform.AppEnvironment
import rs.lib.mp.task.RunnableTask
import rs.lib.mp.task.TaskEvent
import yo.app.R
import java.util.Locale

class LocaleLoadTask : RunnableTask() {
    private lateinit var localeId: String
    private var languageCode: String? = null

    override fun doFinish(e: TaskEvent) {
        super.doFinish(e)

        // localeId is set in doRun. If doFinish runs without doRun, reading this lateinit property
        // throws.
        AppUtils.setLocaleId(localeId)
        AppUtils.applyLocaleId(localeId)
    }

    override fun doRun() {
        val locale = Locale.getDefault()
        val language = locale.language
        val country = locale.country

        localeId = AppUtils.resolveLocaleId(language, country)
        this.languageCode = AppUtils.getLanguage(localeId)

        // A code absent from supportedLocales, including a null one, sets both values to "en". For
        // example, an unlisted device language loads only the English table.
        val localeSupported = LocationModel.supportedLocales.contains(this.languageCode)
        if (!localeSupported) {
            localeId = "en"
            this.languageCode = "en"
        }

        val context: Context = AppContainer.geti().context
        // English is loaded first under "en" in every case. A non-English table is then loaded
        // under localeId.
        var stream = context.getResources().openRawResource(R.raw.locale_en)
        AppContainer.geti().localeManager.loadLocale(stream, "en")
        if (!BuildFlags.isSilent) {
            Trace.log("locale lang=" + this.languageCode)
        }

        if (this.languageCode != null && this.languageCode != "en") {
            stream = context.getResources().openRawResource(R.raw.locale)
            AppContainer.geti().localeManager.loadLocale(stream, localeId)
        }
    }
}
