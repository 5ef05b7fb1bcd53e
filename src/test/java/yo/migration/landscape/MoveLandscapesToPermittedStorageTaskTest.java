package yo.migration.landscape;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.util.Log;

import appstorage.DocumentStorage;
import db.Clock;

import java.io.*;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.*;

import storage.DocumentFileManager.Directory;
import tasks.StartupMigrationTask;
import yo.app.AppTestBase;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationInfoCollection;

public class MoveLandscapesToPermittedStorageTaskTest extends AppTestBase {
    private static File old(int location, String name) throws IOException {
        File file = new File(Clock.shared.getPath(location), name);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), name);
        return file;
    }

    private static File target(Directory directory, String name) {
        return new File(DocumentStorage.INSTANCE.getManager().getDirectory(directory).getFile(), name);
    }

    @Test
    public void oldLandscapesMoveAndTheirIdsFollow() throws Exception {
        started();
        File a = old(1, "a.yla"), b = old(1, "b.yla"), c = old(4, "c.yla"), text = old(1, "a.txt");
        LocationInfo atA = new LocationInfo("1");
        atA.setLandscapeId("file://" + a.getAbsolutePath());
        LocationInfoCollection.INSTANCE.getMap().put("1", atA);
        ByteArrayOutputStream outA = new ByteArrayOutputStream(), outC = new ByteArrayOutputStream();
        ShadowContentResolver resolver = shadowOf(app().getContentResolver());
        resolver.registerOutputStream(Uri.fromFile(target(Directory.MY, "a.yla")), outA);
        resolver.registerOutputStream(Uri.fromFile(target(Directory.IMPORTED, "c.yla")), outC);
        resolver.registerOutputStream(Uri.fromFile(target(Directory.MY, "b.yla")), new OutputStream() {
            @Override
            public void write(int value) throws IOException {
                throw new IOException("disk full");
            }
        });

        StartupMigrationTask task = new StartupMigrationTask();
        assertTrue(task.getNeed());
        task.start();
        idleUntil(task::isFinished);
        assertEquals("a.ylac.yla", outA + "" + outC);
        assertFalse(a.exists() || c.exists());
        assertTrue(b.exists() && text.exists());
        assertEquals(Uri.fromFile(target(Directory.MY, "a.yla")).toString(), atA.getLandscapeId());
        assertTrue(ShadowLog.getLogsForTag("yo").stream()
                .anyMatch(item -> item.type == Log.ERROR && item.msg.contains("disk full")));
        assertFalse(new StartupMigrationTask().getNeed());
    }
}
