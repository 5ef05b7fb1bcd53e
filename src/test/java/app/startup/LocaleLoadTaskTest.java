/*
 * Checks which text tables the locale manager holds after LocaleLoadTask runs under different
 * default locales and resource qualifiers. loaded reads the private texts map by reflection and
 * returns its language keys. English is loaded at start, a supported locale adds its own table,
 * and an unsupported one falls back to English without dropping tables loaded earlier.
 */
package app.startup;

import static org.junit.Assert.assertEquals;

import app.AppContainer;
import i18n.AppUtils;
import i18n.LocaleManager;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.annotation.Config;

import yo.app.AppTestBase;

public class LocaleLoadTaskTest extends AppTestBase {
    private static Set<?> loaded() throws Exception {
        Field texts = LocaleManager.class.getDeclaredField("texts");
        texts.setAccessible(true);
        return ((Map<?, ?>) texts.get(AppContainer.geti().getLocaleManager())).keySet();
    }

    @Test
    public void loadsEnglishThenASupportedLanguage() throws Exception {
        started();
        assertEquals(Set.of("en"), loaded());
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("zh", "TW"));
            new LocaleLoadTask().start();
            // The zh-TW locale loads the table keyed cht next to English.
            assertEquals(Set.of("en", "cht"), loaded());
            Locale.setDefault(new Locale("xx"));
            new LocaleLoadTask().start();
            // xx is not supported, so the locale id falls back to en while the cht table stays
            // loaded.
            assertEquals("en", AppContainer.geti().getLocaleManager().getLocaleId());
            assertEquals(Set.of("en", "cht"), loaded());
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    @Config(qualifiers = "ru")
    public void russianDeviceGetsRussianTexts() {
        started();
        assertEquals("ru", AppUtils.getLocaleId());
        // The ru qualifier makes Russian the device language, so About is translated on start.
        assertEquals("О программе", AppUtils.translate("About"));
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("xx"));
            new LocaleLoadTask().start();
            // An unsupported default locale switches translation back to the English text.
            assertEquals("About", AppUtils.translate("About"));
        } finally {
            Locale.setDefault(saved);
        }
    }
}
