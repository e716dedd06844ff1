/*
 * Runs FileOperationTasks through FileConfig and answers the dialog activities they start: the
 * progress dialog, the pause question, the SD-card tree grant and the scoped-storage confirmation.
 * Each screen is picked from the application's started intents, built with Robolectric and
 * clicked. Tasks run off the test thread, which a blocking Step makes visible, so the tests poll
 * while idling the main looper. Task ids come from the clock, so the clock is advanced before each
 * task.
 */
package com.tormero.file.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormero.file.FakeMediaProvider;
import com.tormero.file.R;
import com.tormero.file.api.DialogRouter;
import com.tormero.file.api.DialogRouterImpl;
import com.tormero.file.api.TaskUriSource;
import com.tormero.file.media2.FileConfig;
import com.tormero.file.media2.MediaManager;
import com.tormero.file.operation.FileOperationTask;
import com.tormero.file.operation.FileOperationTaskTest;
import com.tormero.file.operation.MediaMoveOperation;
import com.tormero.file.operation.Operation;
import com.tormero.file.operation.SimpleFileOperation;
import com.tormero.file.permission.SdcardUriStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TaskDialogsTest {

    /** An item that takes as long as the test wants. */
    private static class Step implements Operation<TaskUriSource> {
        /**
         * The test counts this down to let a blocking step finish; the 60-second await stops a
         * forgotten latch from hanging the run.
         */
        final CountDownLatch release = new CountDownLatch(1);
        final AtomicInteger runs = new AtomicInteger();
        /**
         * Volatile because execute writes it on the task's thread while the test thread reads it.
         */
        volatile boolean permitted;
        private final boolean blocking;

        Step(boolean blocking) {
            this.blocking = blocking;
        }

        @Override
        public String getPath() {
            return "/step";
        }

        @Override
        public TaskUriSource getData() {
            return null;
        }

        /**
         * Counts each run and records the permission flag; an interrupt simply ends the wait
         * early.
         */
        @Override
        public int execute(Context context, boolean permitted, FileOperationTask task) {
            runs.incrementAndGet();
            this.permitted = permitted;
            try {
                if (blocking) {
                    release.await(60, TimeUnit.SECONDS);
                }
            } catch (InterruptedException ignored) {
            }
            return 0;
        }
    }

    @Before
    public void setUp() {
        // Registers the external storage directory with the shadow, so the task's files there
        // count as being on external storage.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        // Every test starts a second later on the clock, so its first task cannot share an id with
        // an earlier one.
        nextTaskId();
    }

    /** A task's id is the clock at its creation, so time has to pass between two tasks. */
    private static void nextTaskId() {
        // Two tasks created within the same second would otherwise get the same id.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    /**
     * Makes up to 500 rounds of idling, draining started intents and sleeping 20 ms, about ten
     * seconds in all. Intents for other activities are consumed and dropped, and null comes back
     * on a timeout.
     */
    private static Intent nextStarted(ContextWrapper context, Class<?> activity) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            while ((intent = shadowOf(context).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                    return intent;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    /**
     * Pauses a two-step task from its progress dialog and then presses the given button on the
     * question dialog. The test expects the left button to let the second step run, returning 1,
     * and the right button to stop the task, returning 0.
     */
    private static int pauseThenChoose(int button) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clears intents left by an earlier call, which nextStarted would otherwise match.
        shadowOf(app).clearNextStartedActivities();
        // Required because this method runs twice in one test and each task needs its own id.
        nextTaskId();
        Step first = new Step(true);
        Step second = new Step(false);
        List<Operation<? extends TaskUriSource>> steps = new ArrayList<>();
        steps.add(first);
        steps.add(second);
        final List<Integer> done = new ArrayList<>();
        FileOperationTask task = new FileOperationTask(app, steps).setListener(new FileOperationTask.OperationListener() {
            @Override
            public void onAllDone(List<Operation<? extends TaskUriSource>> operationList, int count) {
                done.add(operationList.size());
            }
        });
        FileConfig.getInstance().execute(task);

        Intent progress = nextStarted(app, DialogProgress.class);
        assertNotNull(progress);
        DialogProgress progressDialog = Robolectric.buildActivity(DialogProgress.class, progress).setup().get();
        // The progress dialog's left button asks to pause, which opens DialogCommon.
        progressDialog.findViewById(R.id.bottom_overlay_left_btn).performClick();
        Intent ask = nextStarted(progressDialog, DialogCommon.class);
        assertNotNull(ask);

        first.release.countDown();
        // The first step has been released; 200 ms would let an unpaused task start the second, so
        // zero runs shows the pause holds.
        Thread.sleep(200);
        assertEquals(0, second.runs.get());

        DialogCommon dialog = Robolectric.buildActivity(DialogCommon.class, ask).setup().get();
        dialog.findViewById(button).performClick();
        for (int i = 0; i < 500 && done.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, done.size());
        // The finished list holds only the steps that ran: 2 when the task continues and 1 when it
        // stops.
        assertEquals(done.get(0).intValue(), first.runs.get() + second.runs.get());
        return second.runs.get();
    }

    @Test
    public void pauseFromTheProgressDialogThenContinueOrStop() throws Exception {
        assertEquals(1, pauseThenChoose(R.id.bottom_overlay_left_btn));
        assertEquals(0, pauseThenChoose(R.id.bottom_overlay_right_btn));
    }

    @Test
    public void sdCardScreenStoresTheGrantedTreeAndReleasesTheTask() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Step first = new Step(true);
        Step second = new Step(false);
        List<Operation<? extends TaskUriSource>> steps = new ArrayList<>();
        steps.add(first);
        steps.add(second);
        final List<Integer> ids = new ArrayList<>();
        // This router records each task id from the progress updates and ignores grant requests,
        // so the test decides when the grant screen opens.
        FileOperationTask task = new FileOperationTask(app, steps).setProgressCallback(new DialogRouter() {
            @Override
            public void startAccreditActivity(Context context, int taskId) {
            }

            @Override
            public void updateProgress(Context context, int taskId, int progress, int total) {
                ids.add(taskId);
            }
        });
        FileConfig.getInstance().execute(task);
        // Waits until a progress update has carried the id and the first step has started, since
        // ids.get(0) below needs that id.
        for (int i = 0; i < 500 && (ids.isEmpty() || first.runs.get() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(first.permitted);

        // what the task asks for on a device without scoped storage
        new DialogRouterImpl().startAccreditActivity(app, ids.get(0));
        Intent intent = nextStarted(app, ActivityAccredit.class);
        ActivityAccredit screen = Robolectric.buildActivity(ActivityAccredit.class, intent).setup().get();
        // The right button launches the system tree picker for a result.
        screen.findViewById(R.id.bottom_overlay_right_btn).performClick();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
        // The store keeps the tree part after "tree/" still percent-encoded, "1234-5678%3A".
        Intent picked = new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3A"));
        shadowOf(screen).callOnActivityResult(ActivityAccredit.REQUEST_DOCUMENT_RESULT, Activity.RESULT_OK, picked);
        assertTrue(screen.isFinishing());
        assertEquals("1234-5678%3A", SdcardUriStore.getInstance().getTreeUri());

        first.release.countDown();
        // The main looper is not idled here, because the second step runs and is counted on the
        // task's thread.
        for (int i = 0; i < 500 && second.runs.get() == 0; i++) {
            Thread.sleep(20);
        }
        // the task has had its answer, so it asks no more
        assertFalse(second.permitted);
    }

    @Test
    public void scopedDeleteAsksTheUserAndHandsTheAnswerToTheTask() throws Exception {
        // Allowing the delete runs the one item, so 1 is returned; cancelling runs nothing, so 0
        // is returned.
        assertEquals(1, scopedTask(false, Activity.RESULT_OK));
        nextTaskId();
        assertEquals(0, scopedTask(false, Activity.RESULT_CANCELED));
    }

    /** Runs a media move (or a delete) without all-files access; the user answers the system's request. */
    private int scopedTask(boolean move, int answer) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Puts FakeMediaProvider under the MediaStore authority, so MediaManager's inserts and the
        // task's queries reach its table.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        // MODE_ERRORED withholds all-files access, so the task has to go through
        // ActivityScopeAccredit.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ERRORED);
        File photo = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
        new FileOutputStream(photo).close();
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, photo.getPath());
        // The row's _data path lets the task find the media entry for the file it handles.
        MediaManager.getInstance().insertFile(photo.getPath(), row);

        List<Operation<? extends TaskUriSource>> items = new ArrayList<>();
        if (move) {
            String target = new File(Environment.getExternalStorageDirectory(), "Pictures/photo.jpg").getPath();
            // A move from photo.jpg to Pictures/photo.jpg; the delete branch gives no target.
            items.add(new MediaMoveOperation<>(FileOperationTaskTest.item(photo.getPath(), target)));
        } else {
            items.add(new SimpleFileOperation<>(FileOperationTaskTest.item(photo.getPath(), null)));
        }
        final List<Integer> done = new ArrayList<>();
        FileOperationTask task = new FileOperationTask(app, items).setProgressCallback(null)
                .setListener(new FileOperationTask.OperationListener() {
                    @Override
                    public void onAllDone(List<Operation<? extends TaskUriSource>> operationList, int count) {
                        done.add(operationList.size());
                    }
                });
        FileConfig.getInstance().execute(task);

        Intent intent = nextStarted(app, ActivityScopeAccredit.class);
        assertNotNull(intent);
        ActivityScopeAccredit screen = Robolectric.buildActivity(ActivityScopeAccredit.class, intent).setup().get();
        // On creation the screen must have issued the system's IntentSender request, built from
        // the PendingIntent that the provider's call returns.
        assertNotNull(shadowOf(screen).getLastIntentSenderRequest());
        // The request code depends on the kind of item, so a move is answered as a write request
        // and a delete as a delete request.
        shadowOf(screen).callOnActivityResult(move ? ActivityScopeAccredit.REQUEST_SCOPE_WRITE_RESULT
                : ActivityScopeAccredit.REQUEST_SCOPE_DELETE_RESULT, answer, null);
        assertTrue(screen.isFinishing());
        for (int i = 0; i < 500 && done.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, done.size());
        // The size of the finished list is 1 when the item ran and 0 when the user refused.
        return done.get(0);
    }

    @Test
    public void progressUpdatesAreShownInFullUntilTheLast() {
        // A progress of 150 out of 300 must show 50 percent; the bar's raw progress of 150 shows
        // its maximum was set to 300.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogProgress.class)
                .putExtra(DialogProgress.KEY_TASK_ID, 7).putExtra(DialogProgress.KEY_PROGRESS, 150)
                .putExtra(DialogProgress.KEY_TOTAL, 300);
        ActivityController<DialogProgress> controller = Robolectric.buildActivity(DialogProgress.class, intent).setup();
        DialogProgress dialog = controller.get();
        ProgressBar bar = dialog.findViewById(R.id.bottom_overlay_progress_bar);
        assertEquals(150, bar.getProgress());
        assertEquals("50%", ((TextView) dialog.findViewById(R.id.bottom_overlay_progress_percent)).getText().toString());

        // later updates of the task reach the open dialog, and the last one closes it
        controller.newIntent(new Intent(intent).putExtra(DialogProgress.KEY_PROGRESS, 300));
        assertEquals(300, bar.getProgress());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void scopedMoveRunsOnlyWhenTheUserAllowsTheWrite() throws Exception {
        // The move runs only after the user allows the write; a refusal leaves the finished list
        // empty.
        assertEquals(1, scopedTask(true, Activity.RESULT_OK));
        nextTaskId();
        assertEquals(0, scopedTask(true, Activity.RESULT_CANCELED));
    }
}
