/*
 * Checks AlarmStore's bookkeeping of alarms and alarm instances, each held as a JSON object under
 * a long id. Ids come from two separate counters that advance by one per add and do not go back
 * when an entry is removed. The test also adds an alarm from a background thread, idles the main
 * looper until that call completes, and then checks the saved options document under alarmClock.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.CompletableFuture;

import org.json.JSONObject;
import org.junit.Test;

import yo.app.AppTestBase;
import yo.lib.mp.model.options.OptionsTest;

public class AlarmStoreTest extends AppTestBase {
    /**
     * A minimal alarm body with only an hour field, enough to tell entries apart.
     */
    private static JSONObject alarm(int hour) throws Exception {
        return new JSONObject().put("hour", hour);
    }

    @Test
    public void alarmsAreStoredChangedAndRemoved() throws Exception {
        started();
        long first = AlarmStore.addAlarm(alarm(7));
        long second = AlarmStore.addAlarm(alarm(8));
        assertEquals(first + 1, second);
        // getNextAlarmId reports the id the following add will get, not a count of stored alarms.
        assertEquals(second + 1, AlarmStore.getNextAlarmId());
        assertEquals(7, AlarmStore.getAlarm(first).getInt("hour"));
        AlarmStore.setAlarm(first, alarm(9));
        assertEquals(9, AlarmStore.getAlarm(first).getInt("hour"));
        assertEquals(2, AlarmStore.getAlarms(false).length());
        AlarmStore.removeAlarm(second);
        assertNull(AlarmStore.getAlarm(second));
        assertEquals(1, AlarmStore.getAlarms(false).length());

        long instance = AlarmStore.addAlarmInstance(alarm(10));
        assertEquals(instance + 1, AlarmStore.addAlarmInstance(alarm(11)));
        AlarmStore.setAlarmInstance(instance, alarm(12));
        assertEquals(12, AlarmStore.getAlarmInstance(instance).getInt("hour"));
        AlarmStore.removeAlarmInstance(instance + 1);
        assertNull(AlarmStore.getAlarmInstance(instance + 1));
        assertEquals(1, AlarmStore.getAlarmInstances(false).length());
        // Removing instance + 1 leaves the counter alone, so the next instance id is still
        // instance + 2.
        assertEquals(instance + 2, AlarmStore.getNextAlarmInstanceId());

        // Off the main thread a call waits for its work to run on the main thread.
        CompletableFuture<Long> off = CompletableFuture.supplyAsync(() -> AlarmStore.addAlarm(new JSONObject()));
        idleUntil(off::isDone);
        // The background add gets second + 1 because removing second did not free its id for
        // reuse.
        assertEquals(second + 1, (long) off.get());

        JSONObject saved = OptionsTest.saved().getJSONObject("alarmClock");
        assertEquals(9, saved.getJSONObject("alarms").getJSONObject("" + first).getInt("hour"));
        // Three adds have been made, so the stored counter is second + 2.
        assertEquals(second + 2, saved.getLong("nextAlarmId"));
    }
}
