/*
 * Checks that the app start, waited for through started(), finishes without error and leaves
 * things in place: options are loaded and shared with YoModel, the task's model is the one the
 * container holds, the location gn:2640729 is registered, and the locale is English. It then
 * checks that the options file is written only after a setting changes.
 */
package yo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.AppContainer;
import app.prefs.AppSettings;
import app.startup.HostLoadTask;
import i18n.AppUtils;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.location.LocationInfoCollection;
import yo.lib.mp.model.options.Options;

/** The start, as README's start command runs it: prints what the start logged. */
public class AppStartTest extends AppTestBase {
    @Test
    public void appStartsAndSavesOptions() {
        HostLoadTask task = started();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.type + "/" + item.tag + ": " + item.msg);
        }

        assertNull(task.getError());
        assertTrue(Options.getRead().isLoaded());
        assertSame(Options.getRead(), YoModel.mpOptions);
        assertSame(task.getModel(), AppContainer.geti().getModel());
        assertNotNull(LocationInfoCollection.INSTANCE.getOrNull("gn:2640729"));
        assertEquals("en", AppUtils.getLocaleId());
        assertEquals("About", AppUtils.translate("About"));

        // The file must be absent first, so its appearance proves that the setting change led to a
        // save; idleUntil fails with "timed out" if the file never appears within ten seconds.
        File file = new File(app().getFilesDir(), App.OPTIONS_FILE);
        assertFalse(file.exists());
        AppSettings.setFunEnabled(false);
        idleUntil(file::exists);
    }
}
