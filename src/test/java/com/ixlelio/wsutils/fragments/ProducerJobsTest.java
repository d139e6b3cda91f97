package com.ixlelio.wsutils.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;

import androidx.fragment.app.Fragment;

import com.ixlelio.worldshaking.AppHost;
import com.ixlelio.worldshaking.WorldShaking;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.database.WSDatabase;
import com.ixlelio.wsutils.database.upload.UploadData;
import com.ixlelio.wsutils.repository.DataRepository;
import com.ixlelio.wsutils.session.SessionManager;
import com.ixlelio.wsutils.tasks.worker.WSUploadWorker;
import com.ixlelio.wsutils.tasks.worker.WSVideoUploadWorker;
import com.ixlelio.wsutils.WSMediaPlayerActivity;
import com.worldshaking.fantv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 93-100: the producer (board pages, text post, photo and video pages, upload queue) and the share cam.
 * Robolectric's camera shadow is the device.
 */
@RunWith(RobolectricTestRunner.class)
public class ProducerJobsTest {
    private WorldShaking app;

    @Before
    public void setUp() throws Exception {
        AppHost.startBackend();
        app = AppHost.launch();
        login(app);
        // the upload queue's database and its repository (with the last list it saw) outlive a test:
        // start with an empty queue and a fresh repository, as in a new process
        Thread clear = new Thread(() -> WSDatabase.getDatabase(app).data().deleteAll());
        clear.start();
        clear.join();
        Field repository = DataRepository.class.getDeclaredField("INSTANCE");
        repository.setAccessible(true);
        repository.set(null, null);
    }

    private static void login(WorldShaking app) throws Exception {
        SessionManager.getInstance(app, null).loginUser(null, "fan@example.org", "fanpass1");
        assertTrue(AppHost.waitFor(() -> SessionManager.getInstance().getAccessToken() != null, 5000));
    }

    @After
    public void tearDown() {
        SessionManager.getInstance().clearSession();
        AppHost.stopBackend();
    }

    /**
     * The producer page from the drawer. It is created, started and resumed but not drawn: the camera page's
     * spinning wheel redraws without end under Robolectric. A measure and layout pass lets the pager add its pages.
     */
    private WSFragmentActivity openProducer() throws Exception {
        assertTrue(AppHost.openDrawerEntry(app, "Post a photo"));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WSFragmentActivity.FRAGMENT, next.getIntExtra("type", -1));
        WSFragmentActivity page = Robolectric.buildActivity(WSFragmentActivity.class, next).create().start().resume().get();
        assertTrue(AppHost.waitFor(() -> producer(page) != null && pages(producer(page)) != null && !pages(producer(page)).isEmpty(), 5000));
        View root = page.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 320, 470);
        AppHost.waitFor(() -> false, 300);
        return page;
    }

    private static WSProducerMultiPageFragment producer(WSFragmentActivity page) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof WSProducerMultiPageFragment) return (WSProducerMultiPageFragment) f;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> pages(WSProducerMultiPageFragment producer) {
        try {
            Object list = AppHost.field(producer, "mFragments");
            return list == null ? null : new ArrayList<>((List<Object>) list);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The posts the backend stand-in holds. */
    @SuppressWarnings("unchecked")
    private static List<Object> storedPosts() {
        try {
            Object backend = AppHost.field(AppHost.backend, "backend");
            synchronized (backend) {
                return new ArrayList<>((List<Object>) AppHost.field(backend, "posts"));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void job93_theProducerBuildsItsPagesFromTheBoardSettings() throws Exception {
        WSFragmentActivity page = openProducer();
        List<Object> pages = pages(producer(page));
        // the board enables TXT (position 0), PIC (1) and VID (3); with PIC on, the camera page takes the video too
        assertEquals(2, pages.size());
        assertTrue(pages.get(0) instanceof WSMessageComposerFragment);
        assertTrue(pages.get(1) instanceof WSProducerFragment);
        List<String> tabs = AppHost.texts(producer(page).getView().findViewById(R.id.sliding_tabs));
        assertEquals(List.of("Text", "Photo"), tabs);
    }

    /**
     * The producer's text page, shown (the pager adds its pages only in a drawn window, see openProducer),
     * with the text typed, sent and the auto-feature question answered with yes.
     */
    private static WSMessageComposerFragment sendText(WSFragmentActivity page, String text) throws Exception {
        WSMessageComposerFragment composer = (WSMessageComposerFragment) pages(producer(page)).get(0);
        page.getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, composer).commitNow();
        ((EditText) composer.getView().findViewById(R.id.message)).setText(text);
        composer.getView().findViewById(R.id.button_app_bar).performClick();
        // the board features posts automatically: the user is asked first (job 98)
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null, 2000));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_yes_layout).performClick();
        return composer;
    }

    @Test
    public void job96_98_aTextPostGoesToTheBoardsContainer() throws Exception {
        WSFragmentActivity page = openProducer();
        int before = storedPosts().size();
        WSMessageComposerFragment composer = sendText(page, "See you at the north gate");
        assertTrue(AppHost.waitFor(() -> storedPosts().size() == before + 1, 5000));
        String post = storedPosts().get(before).toString();
        assertTrue(post, post.contains("\"container_id\":\"2\"") && post.contains("\"type\":\"TXT\"")
                && post.contains("See you at the north gate"));
        assertTrue(AppHost.waitFor(() -> ((EditText) composer.getView().findViewById(R.id.message)).getText().length() == 0, 2000));
    }

    @Test
    public void job99_aFailedTextPostWaitsInTheUploadQueueAndIsRetriedFromThere() throws Exception {
        WSFragmentActivity page = openProducer();
        int queued = queueRows();
        AppHost.stopBackend(); // the network fails while posting
        sendText(page, "Queued while offline");
        AppHost.waitFor(() -> false, 2000);
        AppHost.startBackend(); // back online; the new stand-in knows no session, so the fan logs in again
        SessionManager.getInstance().clearSession();
        login(app);
        int before = storedPosts().size();

        WSFragmentActivity.launchUploadQueue(page);
        WSFragmentActivity queue = (WSFragmentActivity) AppHost.followStartedActivity(page);
        RecyclerView rows = queue.findViewById(R.id.recycler_view);
        assertTrue(AppHost.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1, 5000));
        View row = rows.getChildAt(0);
        assertTrue(AppHost.texts(row).contains("Queued while offline"));

        row.findViewById(R.id.icon_reload).performClick();
        assertTrue(AppHost.waitFor(() -> storedPosts().size() == before + 1, 5000));
        assertTrue(storedPosts().get(before).toString().contains("Queued while offline"));
        // the row leaves the queue, and with nothing left the queue screen closes
        assertTrue(AppHost.waitFor(queue::isFinishing, 5000));
        assertEquals(queued, queueRows());
    }

    @Test
    public void job94_99_aQueuedPhotoIsHandedToTheUploadWorker() throws Exception {
        // a photo the camera saved whose upload did not go through
        File photo = new File(app.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        UploadData row = new UploadData("2", "PIC");
        row.setState(1);
        row.setAutofeature("0");
        row.setDescription("North gate");
        row.setMedia(photo);
        Thread insert = new Thread(() -> WSDatabase.getDatabase(app).data().insert(row));
        insert.start();
        insert.join();

        WSFragmentActivity.launchUploadQueue(app);
        WSFragmentActivity queue = (WSFragmentActivity) AppHost.followStartedActivity(app);
        RecyclerView rows = queue.findViewById(R.id.recycler_view);
        assertTrue(AppHost.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1, 5000));
        int queuedUploads = enqueued(WSUploadWorker.class);
        rows.getChildAt(0).findViewById(R.id.icon_reload).performClick();

        // the upload worker is handed the photo; WorkManager runs no job under Robolectric without its test driver
        assertEquals(queuedUploads + 1, enqueued(WSUploadWorker.class));
    }

    /** Rows in the app's upload queue table. */
    private static int queueRows() {
        return WSDatabase.getDatabase(RuntimeEnvironment.getApplication()).getOpenHelper().getReadableDatabase().query("SELECT * FROM upload_queue_table").getCount();
    }

    /** Work of this worker class waiting in WorkManager (whose state outlives a test). */
    private static int enqueued(Class<?> worker) throws Exception {
        return WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfos(WorkQuery.Builder
                .fromTags(List.of(worker.getName())).addStates(List.of(WorkInfo.State.ENQUEUED)).build()).get().size();
    }

    @Test
    public void job95_aRecordedVideoIsPreviewedQueuedAndHandedToTheVideoUploadWorker() throws Exception {
        // what the video recorder leaves: a video file and its thumbnail
        File video = new File(app.getCacheDir(), "clip.mp4");
        File thumb = new File(app.getCacheDir(), "clip.jpg");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[1024]);
        }
        Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(thumb));
        int before = enqueued(WSVideoUploadWorker.class), queued = queueRows();

        WSMediaPlayerActivity.launch(app, "2", video.getAbsolutePath(), thumb.getAbsolutePath(), false, false);
        Intent preview = shadowOf(app).getNextStartedActivity();
        WSMediaPlayerActivity player = Robolectric.buildActivity(WSMediaPlayerActivity.class, preview).create().start().resume().get();
        assertTrue(AppHost.waitFor(() -> video.getAbsolutePath().equals(shadowOf((android.widget.VideoView) player.findViewById(R.id.video_view)).getVideoURIString()), 3000));

        player.findViewById(R.id.ok_button).performClick();
        assertTrue(AppHost.waitFor(player::isFinishing, 5000));
        assertEquals(before + 1, enqueued(WSVideoUploadWorker.class));
        assertEquals(queued + 1, queueRows()); // kept in the upload queue until the worker has uploaded it
    }
}
