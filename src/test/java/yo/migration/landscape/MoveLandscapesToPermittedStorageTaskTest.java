/*
 * Tests the startup migration of landscape files. Files are written into old locations 1 and 4,
 * along with a text file and a dangling symbolic link, and one location's landscape id is pointed
 * at an old file. The task then runs to completion. The checks are that `.yla` files moved into
 * the MY and IMPORTED directories, the unreadable link and the text file stayed, the id follows
 * the moved file, an error naming the link was logged, and a fresh task no longer needs to run.
 */
package yo.migration.landscape;

import static org.junit.Assert.*;

import android.net.Uri;
import android.util.Log;

import appstorage.DocumentStorage;
import db.FileLocationManager;

import java.io.*;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import storage.DocumentFileManager.Directory;
import tasks.StartupMigrationTask;
import yo.app.AppTestBase;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationInfoCollection;

public class MoveLandscapesToPermittedStorageTaskTest extends AppTestBase {
    /**
     * Each file's content is its own name, so a later read shows which file arrived where.
     */
    private static File old(int location, String name) throws IOException {
        File file = new File(FileLocationManager.shared.getPath(location), name);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), name);
        return file;
    }

    /**
     * Only computes the expected destination from the manager's directory URI path and does not
     * create anything.
     */
    private static File target(Directory directory, String name) {
        return new File(DocumentStorage.INSTANCE.getManager().getDirectory(directory).getUri().getPath(), name);
    }

    @Test
    public void oldLandscapesMoveAndTheirIdsFollow() throws Exception {
        started();
        // `a.txt` lacks the `.yla` extension and must survive untouched, as checked after the run.
        File a = old(1, "a.yla"), c = old(4, "c.yla"), text = old(1, "a.txt");
        LocationInfo atA = new LocationInfo("1");
        atA.setLandscapeId("file://" + a.getAbsolutePath());
        LocationInfoCollection.INSTANCE.getMap().put("1", atA);
        // A dangling link can't be read: its copy fails and it stays.
        File b = new File(a.getParentFile(), "b.yla");
        Files.createSymbolicLink(b.toPath(), new File(a.getParentFile(), "gone").toPath());

        StartupMigrationTask task = new StartupMigrationTask();
        // Old landscape files exist, so the task must report need before it starts; after the run
        // a new task must not.
        assertTrue(task.getNeed());
        task.start();
        // Assertions wait for `isFinished`, since the move may still be running after `start`
        // returns.
        idleUntil(task::isFinished);
        assertEquals("a.yla", Files.readString(target(Directory.MY, "a.yla").toPath()));
        assertEquals("c.yla", Files.readString(target(Directory.IMPORTED, "c.yla").toPath()));
        // Both originals are gone, so the files were moved rather than copied.
        assertFalse(a.exists() || c.exists());
        assertTrue(Files.isSymbolicLink(b.toPath()) && text.exists());
        assertEquals(Uri.fromFile(target(Directory.MY, "a.yla")).toString(), atA.getLandscapeId());
        // The failed copy of `b.yla` must surface as an ERROR log under tag "yo".
        assertTrue(ShadowLog.getLogsForTag("yo").stream()
                .anyMatch(item -> item.type == Log.ERROR && item.msg.contains("b.yla")));
        assertFalse(new StartupMigrationTask().getNeed());
    }
}
