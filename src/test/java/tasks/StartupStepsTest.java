/*
 * Checks the work that starts with the app: a due files purge, the new-landscape check and the
 * scheduled weather cache purge. The first test starts once with nothing due, then makes the purge
 * due, adds an unused location and a new landscape, and restarts. The second test runs the cache
 * purge while UserWeatherDiskLoadTask has read the files but not finished, so an expired file it
 * already read must not come back into the cache.
 */
package tasks;

import static org.junit.Assert.*;

import app.prefs.WeatherSettings;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import yo.app.AppTestBase;
import yo.host.worker.WeatherCachePurgeWorker;
import yo.lib.mp.model.landscape.*;
import yo.lib.mp.model.location.*;
import yo.lib.mp.model.options.GeneralSettings;
import yo.lib.mp.model.weather.WeatherManager;

public class StartupStepsTest extends AppTestBase {
    /**
     * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
     */
    private static final long HOUR = 3600000;

    @Test
    public void startRunsDueCleanupAndScheduledWorkers() throws Exception {
        started();
        long now = System.currentTimeMillis();
        // Right after a normal start the cleanup is not needed.
        assertFalse(new StartupCleanupTask().getNeed());

        resetStart();
        // A next-purge time of now makes the cleanup due on the following start.
        GeneralSettings.setNextFilesPurgeGmt(now);
        LocationInfoCollection.INSTANCE.getMap().put("100", new LocationInfo("gn:100"));
        LandscapeInfo landscape = new LandscapeInfo("new");
        landscape.setNew(true);
        LandscapeInfoCollection.INSTANCE.put(landscape);
        app().onCreate();
        started();
        ShadowLooper.idleMainLooper();
        // The unused location 100 was purged by that start.
        assertNull(LocationInfoCollection.INSTANCE.getOrNull("100"));
        assertTrue(GeneralSettings.getNewLandscapesCheckGmt() >= now);
        assertTrue(GeneralSettings.isNewLandscapesNotificationPending());

        WeatherSettings.instance.setKeepWeatherMs(2 * HOUR);
        Map<String, String> cache = WeatherManager.INSTANCE.getCache();
        File old = new File(WeatherManager.INSTANCE.getCacheDir(), "old"), recent = new File(old.getParent(), "recent");
        try {
            for (File file : new File[] {old, recent}) {
                file.createNewFile();
                cache.put(file.getName(), "{}");
            }
            old.setLastModified(now - 3 * HOUR);
            recent.setLastModified(now - HOUR);
            // Weather is kept 2 hours: old, 3 hours old, goes and recent, 1 hour old, stays;
            // idling an hour lets the scheduled purge run.
            ShadowLooper.idleMainLooper(1, TimeUnit.HOURS);
            assertEquals(Set.of("recent"), cache.keySet());
            assertTrue(recent.exists() && !old.exists());
        } finally {
            cache.clear();
        }
    }

    @Test
    public void expiredWeatherCacheStaysPurgedAfterTheStart() throws Exception {
        started();
        WeatherSettings.instance.setKeepWeatherMs(2 * HOUR);
        File old = new File(WeatherManager.INSTANCE.getCacheDir(), "old"), recent = new File(old.getParent(), "recent");
        old.createNewFile();
        recent.createNewFile();
        old.setLastModified(System.currentTimeMillis() - 3 * HOUR);
        resetStart();
        app().onCreate();
        try {
            // The purge runs after the disk load has read both files, before it finishes.
            while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("UserWeatherDiskLoadTask"))) {
                Thread.sleep(1);
            }
            // The task has already read old into its own map; its doFinish copies only names whose
            // file still exists, so the deleted file stays out.
            WeatherCachePurgeWorker.INSTANCE.purge();
            started();
            ShadowLooper.idleMainLooper();
            assertEquals(Set.of("recent"), WeatherManager.INSTANCE.getCache().keySet());
            assertTrue(recent.exists() && !old.exists());
        } finally {
            WeatherManager.INSTANCE.getCache().clear();
        }
    }
}
