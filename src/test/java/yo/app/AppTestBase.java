package yo.app;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.startup.HostLoadTask;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import rs.lib.mp.event.Signal;

import yo.lib.mp.model.landscape.LandscapeInfoCollection;
import yo.lib.mp.model.location.LocationInfoCollection;
import yo.lib.mp.model.weather.WeatherManager;

/**
 * Each test runs after the manifest's App has started; the start's one-time flag and the shared
 * collections are reset afterwards, since Robolectric keeps classes loaded between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds; background tasks post their finish to it. */
    protected static void idleUntil(BooleanSupplier condition) {
        // The loop gives up after 10 seconds by failing the "timed out" assertion.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            // Checks again right after idling, so a condition that idling satisfied returns
            // without the 5 ms sleep.
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected HostLoadTask started() {
        HostLoadTask task = app().getHostLoadTask();
        idleUntil(task::isFinished);
        return task;
    }

    @After
    public void resetStart() throws Exception {
        // Runs work this test posted, so it cannot act on the shared state after that state is
        // cleared.
        ShadowLooper.idleMainLooper();
        // initStarted is a static field (it is set on null), so clearing it lets the next test's
        // App start the load again.
        Field field = HostLoadTask.class.getDeclaredField("initStarted");
        field.setAccessible(true);
        field.setBoolean(null, false);
        // These singletons outlive the test, so entries one test puts in them would show up in the
        // next.
        LocationInfoCollection.INSTANCE.getMap().clear();
        LandscapeInfoCollection.INSTANCE.getMap().clear();
        // The started model's listeners on the shared signals would reach the next test's start.
        Field listeners = Signal.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(LocationInfoCollection.INSTANCE.getOnChange())).clear();
        ((List<?>) listeners.get(WeatherManager.INSTANCE.getOnChange())).clear();
    }
}
