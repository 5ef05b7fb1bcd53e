/*
 * Checks that `BootReceiver` acts only on boot completion. A time-change intent starts no service
 * and schedules nothing. A real boot broadcast starts a service and schedules exactly one alarm,
 * for the single enabled stored alarm at 07:30. Setup stores one enabled and one disabled alarm
 * and refreshes the ongoing notification controller.
 */
package yo.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;

import app.AppContainer;
import app.prefs.AlarmStore;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.*;

import platform.SdkFlags;
import yo.app.AppTestBase;

public class BootReceiverTest extends AppTestBase {
    @Test
    public void bootRearmsAlarmsAndReachesTheController() throws Exception {
        started();
        ShadowApplication app = shadowOf(app());
        AlarmStore.addAlarm(new JSONObject("{'hour':7,'minutes':30,'enabled':true}"));
        AlarmStore.addAlarm(new JSONObject("{'hour':8,'minutes':0,'enabled':false}"));
        // The flag is reset right after the update, so later steps run with it false.
        SdkFlags.isRestricted = true;
        AppContainer.geti().getOngoingNotificationController().onOptionsUpdated();
        SdkFlags.isRestricted = false;
        // Services started during setup are dropped so that only the receiver's own starts are
        // counted.
        app.clearStartedServices();
        ShadowAlarmManager alarms = shadowOf(app().getSystemService(AlarmManager.class));

        new BootReceiver().onReceive(app(), new Intent(Intent.ACTION_TIME_CHANGED));
        assertNull(app.getNextStartedService());
        assertEquals(0, alarms.getScheduledAlarms().size());

        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered on the main looper, which must run before anything can be
        // checked.
        ShadowLooper.idleMainLooper();
        assertNotNull(app.getNextStartedService());
        assertEquals(1, alarms.getScheduledAlarms().size());
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(alarms.getScheduledAlarms().get(0).getTriggerAtMs());
        // Compares minutes since midnight: 7*60+30 = 450 matches the enabled alarm, not the
        // disabled 08:00 one (480).
        assertEquals(7 * 60 + 30, time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE));
    }
}
