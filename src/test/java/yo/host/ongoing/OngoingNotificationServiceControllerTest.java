/*
 * Drives the ongoing-notification controller in two ways. One runs it through the started app,
 * where Robolectric's shadow application records service starts and stops. The other runs it
 * through a Recorder context that logs start calls and can refuse foreground starts. The tests
 * check which events (start, options change, activity resume, boot) end in a start or a stop, and
 * how the API level chooses the start call. Static state changed on the way (the ongoing option,
 * AppEnvironment.feature, SDK_INT) is restored in finally blocks, so later tests see the defaults.
 */
package yo.host.ongoing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.content.*;
import android.os.Build;

import app.AppContainer;
import app.prefs.NotificationOptions;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import platform.AppEnvironment;
import yo.app.AppTestBase;
import yo.host.service.OngoingNotificationService;
import yo.host.ui.options.LocationWeatherSettingsActivity;

public class OngoingNotificationServiceControllerTest extends AppTestBase {
    @Test
    public void optionsAndResumeStartTheServiceAndOffStopsIt() {
        started();
        ShadowApplication app = shadowOf(app());
        // The start has already asked for the service; its intent is reused to build the service
        // so that its foreground notification can be read.
        Intent intent = app.getNextStartedService();
        ComponentName service = new ComponentName(app(), OngoingNotificationService.class);
        assertEquals(service, intent.getComponent());
        Notification notification = shadowOf(Robolectric.buildService(OngoingNotificationService.class, intent)
                .create().startCommand(0, 1).get()).getLastForegroundNotification();
        assertEquals("Oxford", notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        try {
            NotificationOptions.setOngoingNotificationEnabled(false);
            ShadowLooper.idleMainLooper();
            assertEquals(service, app.getNextStoppedService().getComponent());
            NotificationOptions.setOngoingNotificationEnabled(true);
            // While the feature is "widget", turning the option back on starts nothing, so the
            // next started service must be null.
            AppEnvironment.feature = "widget";
            ShadowLooper.idleMainLooper();
            AppEnvironment.feature = null;
            assertNull(app.getNextStartedService());
            // Resuming the location weather settings screen is what starts the service again.
            Robolectric.buildActivity(LocationWeatherSettingsActivity.class).setup();
            assertEquals(service, app.getNextStartedService().getComponent());
        } finally {
            AppEnvironment.feature = null;
            NotificationOptions.setOngoingNotificationEnabled(true);
        }
    }

    /**
     * Context that records "start" for startService and "foreground" for an accepted
     * startForegroundService; while refuse is true it throws the exception Android uses when a
     * foreground start is not allowed.
     */
    private static class Recorder extends ContextWrapper {
        final List<String> calls = new ArrayList<>();
        boolean refuse = true;

        Recorder(Context base) {
            super(base);
        }

        @Override
        public ComponentName startService(Intent service) {
            calls.add("start");
            return null;
        }

        @Override
        public ComponentName startForegroundService(Intent service) {
            if (refuse) throw new ForegroundServiceStartNotAllowedException("not now");
            calls.add("foreground");
            return null;
        }
    }

    @Test
    public void bootGuardAndApiLevels() {
        started();
        Recorder context = new Recorder(app());
        OngoingNotificationServiceController controller = new AppContainer(context).getOngoingNotificationController();
        try {
            // The test only goes on if onBoot does not let the refusal escape; nothing is recorded
            // for it.
            controller.onBoot();
            context.refuse = false;
            controller.updateServiceState(false, "options");
            // An options update with false records no start call.
            assertEquals(List.of(), context.calls);
            // The resume and the second boot together record exactly one "foreground", as the
            // final assertion shows.
            controller.onActivityResumed();
            controller.onBoot();
            // Below API 26 the re-enabled options update is recorded as "start"; the disabled one
            // adds nothing to the record.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
            NotificationOptions.setOngoingNotificationEnabled(false);
            controller.onOptionsUpdated();
            NotificationOptions.setOngoingNotificationEnabled(true);
            controller.onOptionsUpdated();
            assertEquals(List.of("foreground", "start"), context.calls);
        } finally {
            // SDK_INT is a static field that outlives the test, so it is set back.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
            NotificationOptions.setOngoingNotificationEnabled(true);
        }
    }
}
