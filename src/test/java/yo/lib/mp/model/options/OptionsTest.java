/*
 * Tests the options model. It covers saves after changes, reading a saved document back through a
 * separate WidgetOptions, defaults for missing nodes, the guards on writes, and GeneralSettings
 * stored in the "settings" shared preferences. Each save is a task announced through
 * onSaveTaskLaunch; the tests record these tasks to count saves, and they wait for them to finish
 * with idleUntil.
 */
package yo.lib.mp.model.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import app.prefs.WidgetOptions;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.json.JSONObject;
import org.junit.Test;

import rs.lib.mp.task.Task;
import yo.app.AppTestBase;

public class OptionsTest extends AppTestBase {
    /** Runs the pending save and waits until the options file holds the current document. */
    public static JSONObject saved() throws Exception {
        // Waits until the file text equals the current JSON exactly, so a save that follows an
        // earlier one is waited out too. A missing file reads as null and keeps the wait going,
        // and any other read error fails it. The one-element array lets the lambda hand out the
        // last text it read.
        Path path = new File(Options.getRead().getPath()).toPath();
        String[] text = {null};
        idleUntil(() -> {
            try {
                text[0] = Files.exists(path) ? new String(Files.readAllBytes(path)) : null;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return Options.getRead().getJson().toString().equals(text[0]);
        });
        return new JSONObject(text[0]);
    }

    @Test
    public void changesAreSavedOnceAndReadBack() throws Exception {
        started();
        Options options = Options.getWrite();
        List<Task> saves = new ArrayList<>();
        // Records every launched save task so that the saves can be counted and waited on.
        options.onSaveTaskLaunch.add(e -> saves.add(e.getTarget()));
        options.getSound().setVolume(0.8f);
        options.getUi().getHud().setVisible(false);
        // Two changes in a row produce one save.
        idleUntil(() -> saves.size() == 1 && saves.get(0).isFinished());

        // A save asked for while one runs leads to exactly one more, with the latest values.
        options.getSound().setVolume(0.3f);
        options.apply();
        options.getSound().setVolume(0.6f);
        options.apply();
        options.getUi().getHud().getLandscapeOrganizer().setLastGeoLocationCityId("gn:1");
        options.apply();
        // Only the first of the three apply calls launched a task straight away.
        assertEquals(2, saves.size());
        // The third save carries the latest values, 0.6 and gn:1, as the read-back below shows.
        idleUntil(() -> saves.size() == 3 && saves.get(2).isFinished());
        assertEquals(3, saves.size());

        // A separate WidgetOptions on the same path parses the file, so what was written is
        // checked, not the values in memory.
        WidgetOptions copy = new WidgetOptions(options.getPath());
        copy.setJson(new JSONObject(new String(Files.readAllBytes(new File(options.getPath()).toPath()))));
        assertEquals(0.6f, copy.getSound().getVolume(), 0);
        assertFalse(copy.getUi().getHud().isVisible());
        assertEquals("gn:1", copy.getUi().getHud().getLandscapeOrganizer().getLastGeoLocationCityId());
        // Reading changes no value of the app's options.
        options.apply();
        // The count stays at 3, so that apply launched no save.
        assertEquals(3, saves.size());

        // A node missing from the document gets its defaults.
        copy.setJson(new JSONObject("{\"debug\":{}}"));
        // The defaults for missing nodes are volume 0.5, a visible HUD and no city id.
        assertEquals(0.5f, copy.getSound().getVolume(), 0);
        assertTrue(copy.getUi().getHud().isVisible());
        assertNull(copy.getUi().getHud().getLandscapeOrganizer().getLastGeoLocationCityId());
    }

    @Test
    public void writesAreGuarded() throws Exception {
        started();
        WidgetOptions fresh = new WidgetOptions(Options.getRead().getPath());
        // A fresh WidgetOptions refuses invalidate until enableModifications is called. Even after
        // that, invalidate and Options.getWrite fail off the main thread. The future wraps the
        // IllegalStateException, so the test checks the cause.
        assertThrows(IllegalStateException.class, fresh::invalidate);
        fresh.enableModifications();
        CompletableFuture<Void> off = CompletableFuture.runAsync(fresh::invalidate);
        assertTrue(assertThrows(Exception.class, off::get).getCause() instanceof IllegalStateException);
        off = CompletableFuture.runAsync(Options::getWrite);
        assertTrue(assertThrows(Exception.class, off::get).getCause() instanceof IllegalStateException);

        // Before loading, no save may write the defaults over the stored file.
        Options options = Options.getRead();
        // The flag is restored in finally because later code uses the same shared instance.
        options.setLoaded(false);
        try {
            options.getSound().setVolume(0.1f);
            assertThrows(IllegalStateException.class, options::apply);
        } finally {
            options.setLoaded(true);
        }
    }

    @Test
    public void generalSettingsStoreAndRemoveKeys() {
        started();
        SharedPreferences prefs = app().getSharedPreferences("settings", Context.MODE_PRIVATE);
        GeneralSettings.setBoolean("b", true);
        GeneralSettings.setInt("i", 7);
        // 1L << 40 is beyond the int range, so this shows that the long keeps all its bits.
        GeneralSettings.setLong("l", 1L << 40);
        GeneralSettings.setString("s", "x");
        assertTrue(GeneralSettings.getBoolean("b", false));
        assertEquals(7, GeneralSettings.getInt("i", 0));
        assertEquals(1L << 40, GeneralSettings.getLong("l", 0));
        // Values land in the "settings" shared preferences under the key they are given.
        assertEquals("x", prefs.getString("s", null));
        // Storing null leaves no value, so the getter returns null.
        GeneralSettings.setString("s", null);
        assertNull(GeneralSettings.getString("s"));

        long t = 1700000000123L;
        GeneralSettings.setActivityStopTimestamp(t);
        assertEquals(t, GeneralSettings.getActivityStopTimestamp());
        // A timestamp of zero is not stored: the key is removed, and the getter falls back to 0.
        GeneralSettings.setActivityStopTimestamp(0);
        assertFalse(prefs.contains("activity_stop_timestamp"));
        assertEquals(0, GeneralSettings.getActivityStopTimestamp());
    }
}
