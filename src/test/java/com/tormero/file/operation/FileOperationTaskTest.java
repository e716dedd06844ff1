/*
 * Runs file operations through FileOperationTask on the executor from FileConfig, against real
 * files on shadow external storage and a fake media provider. The first batch renames, deletes and
 * copies files, and the test checks the results on disk. The second batch moves a file that has a
 * media row and checks that the row follows it. runAndWait bridges the task's asynchronous
 * completion into the test thread by polling and draining the main looper.
 */
package com.tormero.file.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.tormero.file.FakeMediaProvider;
import com.tormero.file.api.TaskPathInfo;
import com.tormero.file.api.TaskUriSource;
import com.tormero.file.media.FileEntity;
import com.tormero.file.media2.FileConfig;
import com.tormero.file.media2.MediaManager;
import com.tormero.file.operation.content.TaskContentHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileOperationTaskTest {

    private File dir;
    private Context context;

    @Before
    public void setUp() {
        // a device with its primary storage (the app holds "all files access" by default)
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        // MediaStore calls from the operations reach FakeMediaProvider, registered under the
        // MediaStore authority.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        context = RuntimeEnvironment.getApplication();
        dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
    }

    /**
     * Builds the minimal TaskPathInfo the operations receive: the title carries the source path
     * and the task name carries the target, which is null for a plain delete; no URI is offered.
     */
    public static TaskPathInfo item(final String source, final String target) {
        return new TaskPathInfo() {
            @Override
            public String getTaskName() {
                return target;
            }

            @Override
            public Uri getUriAt(int index) {
                return null;
            }

            @Override
            public String getTitle() {
                return source;
            }
        };
    }

    /**
     * Each file's content is its own name, so a copy or move can be verified by reading the bytes
     * back, e.g. "copy.jpg".
     */
    static File file(File dir, String name) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        return file;
    }

    /**
     * Registers a listener that records each onAllDone call and submits the task to the shared
     * executor. It then polls until the callback has fired and returns the operation list the task
     * reported.
     */
    static List<Operation<? extends TaskUriSource>> runAndWait(FileOperationTask task) throws InterruptedException {
        final List<List<Operation<? extends TaskUriSource>>> done = new ArrayList<>();
        task.setListener(new FileOperationTask.OperationListener() {
            @Override
            public void onAllDone(List<Operation<? extends TaskUriSource>> operationList, int count) {
                done.add(operationList);
            }
        });
        FileConfig.getInstance().execute(task);
        // Up to 500 rounds of 20 ms, about ten seconds; idling the main looper on each round lets
        // callbacks posted to the main thread, such as onAllDone, actually run.
        for (int i = 0; i < 500 && done.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one completion is required; a second onAllDone within the wait would fail here.
        assertEquals(1, done.size());
        return done.get(0);
    }

    @Test
    public void renameCopyMoveAndDeleteChangeFilesAndMediaRows() throws Exception {
        File renamed = file(dir, "rename.jpg");
        File moved = file(dir, "cut.mp4");
        File deleted = file(dir, "old.jpg");
        File copied = file(dir, "copy.jpg");
        // Only the file that is moved gets a media row, so the move below can be checked against
        // MediaStore.
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, moved.getPath());
        row.put(MediaStore.MediaColumns.SIZE, moved.length());
        MediaManager.getInstance().insertFile(moved.getPath(), row);
        File movie = new File(Environment.getExternalStorageDirectory(), "Movies/result.mp4");

        List<Operation<? extends TaskUriSource>> list = new ArrayList<>();
        list.add(new FileRenameOperation<>(item(renamed.getPath(), dir + "/renamed.jpg")));
        // A null target makes this entry a delete; the test expects old.jpg to be gone afterwards.
        list.add(new SimpleFileOperation<>(item(deleted.getPath(), null)));
        // The Album subfolder does not exist yet, so the copy has to create it.
        list.add(new FileCopyOperation<>(item(copied.getPath(), dir + "/Album/copy.jpg")));
        FileOperationTask task = new FileOperationTask(context, list).setProgressCallback(null);
        // All three operations come back in the completed list, and the files are then checked on
        // disk.
        assertEquals(3, runAndWait(task).size());
        assertTrue(copied.exists());
        assertEquals("copy.jpg", new String(java.nio.file.Files.readAllBytes(new File(dir, "Album/copy.jpg").toPath())));
        assertFalse(renamed.exists());
        assertTrue(new File(dir, "renamed.jpg").exists());
        assertFalse(deleted.exists());

        List<Operation<? extends TaskUriSource>> move = new ArrayList<>();
        move.add(new MediaMoveOperation<>(item(moved.getPath(), movie.getPath())));
        // The move gets a TaskContentHandler as its callback; the test then expects the media row
        // to sit at the new path.
        task = new FileOperationTask(context, move).setProgressCallback(null).setCallback(new TaskContentHandler());
        assertEquals(1, runAndWait(task).size());
        assertFalse(moved.exists());
        assertEquals("cut.mp4", new String(java.nio.file.Files.readAllBytes(movie.toPath())));
        FileEntity entity = MediaManager.getInstance().getFileInfo(movie.getPath(), movie.getPath());
        assertNotNull(entity);
        // A media id of 0 means that no row is left at the old path.
        assertEquals(0, MediaManager.getMediaId(context, moved.getPath()));
    }
}
