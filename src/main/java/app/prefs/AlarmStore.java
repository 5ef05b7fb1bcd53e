/*
 * Keeps alarms and alarm instances as JSON objects inside an "alarmClock" node of the shared
 * Options JSON, in two maps keyed by the decimal id, next to two id counters. Each public method
 * puts its work in a ResultTask and hands it to runBlocking. Once the UI reports it has started,
 * the task runs on the calling thread. Otherwise it is posted to the UI and the caller blocks
 * until it has run. Either way, a method returns only after its read or write is done. Writes pass
 * create=true to the node lookups and then call invalidate on Options.getWrite().
 */
package app.prefs;

import android.os.ConditionVariable;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.Unit;

import rs.lib.json.JsonUtil;

import yo.lib.mp.model.options.Options;

import platform.AppEnvironment;

public class AlarmStore {

    /**
     * Passes create to both the Options lookup and the "alarmClock" lookup. When create is true it
     * also invalidates Options.getWrite(), so every write path goes through an invalidate here as
     * well as its own.
     */
    private static JSONObject getAlarmClockNode(boolean create) {
        ResultTask<JSONObject> task = new ResultTask<JSONObject>() {
            @Override
            public void run() {
                logMessage("getNode: task started ...");
                result = JsonUtil.getObject(Options.geti(create).getJson(), "alarmClock", create);
                if (create) {
                    Options.getWrite().invalidate();
                }
                logMessage("getNode: task finished");
            }
        };
        runBlocking(task);
        return task.getResult();
    }

    private static boolean isReady() {
        return AppEnvironment.getInstance().getUi().isStarted();
    }

    /**
     * Bridges to the UI post call, which takes a lambda returning Kotlin Unit. open must come
     * after run, or the waiting caller could read the result before the task has set it.
     */
    private static Unit runAndOpen(ResultTask task, ConditionVariable block) {
        task.run();
        block.open();
        return null;
    }

    // Runs the task directly when possible, otherwise posts it and waits until it has finished.
    private static void runBlocking(ResultTask task) {
        // The UI has started, so the task runs inline and its result is ready as soon as run
        // returns.
        if (isReady()) {
            task.run();
        } else {
            // A new ConditionVariable starts closed, so block() below waits until runAndOpen has
            // run the task and opened it.
            ConditionVariable block = new ConditionVariable();
            AppEnvironment.getInstance().getUi().post(() -> runAndOpen(task, block));
            block.block();
        }
    }

    public static JSONObject getAlarm(long id) {
        ResultTask<JSONObject> task = new ResultTask<JSONObject>() {
            @Override
            public void run() {
                logMessage("getAlarm: task started ...");
                // Reads without creating any node. For id 7 the path is "alarms/7". The cast
                // requires the entry at that path to be a JSON object.
                result = (JSONObject) JsonUtil.findByPath(getAlarmClockNode(false), "alarms/" + Long.toString(id));
                logMessage("getAlarm: task finished");
            }
        };
        runBlocking(task);
        return task.getResult();
    }

    public static JSONObject getAlarmInstance(long id) {
        ResultTask<JSONObject> task = new ResultTask<JSONObject>() {
            @Override
            public void run() {
                logMessage("getAlarmInstance: task started ...");
                // Same lookup as getAlarm, but under "alarm_instances". For id 12 the path is
                // "alarm_instances/12".
                result = (JSONObject) JsonUtil.findByPath(getAlarmClockNode(false), "alarm_instances/" + Long.toString(id));
                logMessage("getAlarmInstance: task finished");
            }
        };
        runBlocking(task);
        return task.getResult();
    }

    public static JSONArray getAlarmInstances(boolean isWrite) {
        ResultTask<JSONArray> task = new ResultTask<JSONArray>() {
            @Override
            public void run() {
                // isWrite is passed as create to both lookups, and only a write request
                // invalidates Options.
                result = JsonUtil.getArray(getAlarmClockNode(isWrite), "alarm_instances", isWrite);
                if (isWrite) {
                    Options.getWrite().invalidate();
                }
            }
        };
        runBlocking(task);
        return task.getResult();
    }

    public static JSONArray getAlarms(boolean isWrite) {
        ResultTask<JSONArray> task = new ResultTask<JSONArray>() {
            @Override
            public void run() {
                result = JsonUtil.getArray(getAlarmClockNode(isWrite), "alarms", isWrite);
                if (isWrite) {
                    Options.getWrite().invalidate();
                }
            }
        };
        runBlocking(task);
        return task.getResult();
    }

    public static int setAlarm(long id, JSONObject alarm) {
        ResultTask task = new ResultTask<JSONObject>() {
            @Override
            public void run() {
                // Stores the alarm under the decimal id inside "alarms". The method returns the
                // constant 1 whatever the outcome.
                JsonUtil.setObject(JsonUtil.getObject(getAlarmClockNode(true), "alarms", true), Long.toString(id), alarm);
                Options.getWrite().invalidate();
            }
        };
        runBlocking(task);
        return 1;
    }

    public static int setAlarmInstance(long id, JSONObject instance) {
        ResultTask task = new ResultTask() {
            @Override
            public void run() {
                JsonUtil.setObject(JsonUtil.getObject(getAlarmClockNode(true), "alarm_instances", true), Long.toString(id), instance);
                Options.getWrite().invalidate();
            }
        };
        runBlocking(task);
        return 1;
    }

    public static long getNextAlarmId() {
        ResultTask<Long> task = new ResultTask<Long>() {
            @Override
            public void run() {
                // Reads the counter without advancing it. It yields 1 until addAlarm has stored a
                // value.
                result = JsonUtil.getLong(getAlarmClockNode(true), "nextAlarmId", 1);
            }
        };
        runBlocking(task);
        return task.getResult();
    }

    public static long addAlarm(JSONObject alarm) {
        ResultTask<Long> task = new ResultTask<Long>() {
            @Override
            public void run() {
                // Takes the current counter as the new id, stores the alarm under it, then
                // advances the counter. With no counter stored, the id is 1, the alarm goes to
                // "alarms"/"1", and nextAlarmId becomes 2.
                long id = JsonUtil.getLong(getAlarmClockNode(true), "nextAlarmId", 1);
                JsonUtil.setObject(JsonUtil.getObject(getAlarmClockNode(true), "alarms", true), Long.toString(id), alarm);
                JsonUtil.setLong(getAlarmClockNode(true), "nextAlarmId", id + 1L);
                Options.getWrite().invalidate();
                result = id;
            }
        };
        runBlocking(task);
        return task.getResult();
    }

    public static long getNextAlarmInstanceId() {
        ResultTask<Long> task = new ResultTask<Long>() {
            @Override
            public void run() {
                result = JsonUtil.getLong(getAlarmClockNode(true), "nextAlarmInstanceId", 1);
            }
        };
        runBlocking(task);
        return task.getResult();
    }

    public static long addAlarmInstance(JSONObject alarmInstance) {
        ResultTask<Long> task = new ResultTask<Long>() {
            @Override
            public void run() {
                // Fetches the node once and reuses it for the read, the store and the counter
                // update. With nextAlarmInstanceId at 4, the instance is stored as "4" and the
                // counter becomes 5.
                JSONObject alarmClock = getAlarmClockNode(true);
                long id = JsonUtil.getLong(alarmClock, "nextAlarmInstanceId", 1);
                JsonUtil.setObject(JsonUtil.getObject(alarmClock, "alarm_instances", true), Long.toString(id), alarmInstance);
                JsonUtil.setLong(alarmClock, "nextAlarmInstanceId", id + 1L);
                Options.getWrite().invalidate();
                result = id;
            }
        };
        runBlocking(task);
        return task.getResult();
    }

    public static int removeAlarmInstance(long id) {
        ResultTask task = new ResultTask() {
            @Override
            public void run() {
                // Deletes the decimal-id entry from "alarm_instances". Like the other writers, it
                // returns the constant 1.
                JsonUtil.remove(JsonUtil.getObject(getAlarmClockNode(true), "alarm_instances", true), Long.toString(id));
                Options.getWrite().invalidate();
            }
        };
        runBlocking(task);
        return 1;
    }

    public static int removeAlarm(long id) {
        ResultTask task = new ResultTask() {
            @Override
            public void run() {
                JsonUtil.remove(JsonUtil.getObject(getAlarmClockNode(true), "alarms", true), Long.toString(id));
                Options.getWrite().invalidate();
            }
        };
        runBlocking(task);
        return 1;
    }

    private static void logMessage(String message) {
    }

    /**
     * A Runnable that carries its output in result, which the caller reads after runBlocking
     * returns. On the posted path, the ConditionVariable orders that read after run. result stays
     * null for tasks that never assign it.
     */
    private static abstract class ResultTask<T> implements Runnable {
        protected T result;

        public T getResult() {
            return result;
        }
    }
}
