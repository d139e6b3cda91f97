package com.ixlelio.wsutils.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;

import com.ixlelio.worldshaking.AppHost;
import com.ixlelio.worldshaking.DeviceCamera;
import com.ixlelio.worldshaking.DeviceRecorder;
import com.ixlelio.worldshaking.WorldShaking;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WSSequenceActivity;
import com.ixlelio.wsutils.database.WSDatabase;
import com.ixlelio.wsutils.repository.DataRepository;
import com.ixlelio.wsutils.session.SessionManager;
import com.ixlelio.wsutils.WSMediaPlayerActivity;
import com.worldshaking.fantv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Jobs 93-100: the producer (board pages, text post, screen-name and tag steps, photo and video pages, upload
 * queue) and the share cam, and job 63 (a report written in the producer). The device's camera and recorder are
 * DeviceCamera and DeviceRecorder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceCamera.class, DeviceRecorder.class})
public class ProducerJobsTest {
    private WorldShaking app;
    /** The producer's screen of the camera tests (openCamera). */
    private ActivityController<WSFragmentActivity> camera;

    @Before
    public void setUp() throws Exception {
        AppHost.startBackend();
        DeviceCamera.install();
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
     * The producer page of a drawer entry: "Post a photo" (board 1, text page first) or "Post a text" (board 2,
     * photo page first, where a text alone is posted). It is created, started and resumed but not drawn: the camera page's
     * spinning wheel redraws without end under Robolectric. A measure and layout pass lets the pager add its pages.
     */
    private WSFragmentActivity openProducer(String entry) throws Exception {
        assertTrue(AppHost.openDrawerEntry(app, entry));
        return producerPage(shadowOf(app).getNextStartedActivity());
    }

    private static WSFragmentActivity producerPage(Intent next) throws Exception {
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
        WSFragmentActivity page = openProducer("Post a photo");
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
     * with the text typed, Next tapped and the screen-name and tag steps gone through (job 97).
     */
    private static WSMessageComposerFragment compose(WSFragmentActivity page, String text) throws Exception {
        WSMessageComposerFragment composer = null;
        for (Object p : pages(producer(page))) if (p instanceof WSMessageComposerFragment) composer = (WSMessageComposerFragment) p;
        page.getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, composer).commitNow();
        ((EditText) composer.getView().findViewById(R.id.message)).setText(text);
        composer.getView().findViewById(R.id.button_app_bar).performClick();
        steps(page, "North Stander #12", "#northgate");
        return composer;
    }

    /**
     * The sequence screen that Next opened (job 97): the screen name typed, Next, the tag typed, Next.
     * Returns the screen, which closes with the sequence as its result.
     */
    private static Activity steps(Activity from, String screenName, String tag) throws Exception {
        assertTrue(AppHost.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 3000));
        Activity steps = AppHost.followStartedActivity(from);
        assertTrue(steps instanceof WSSequenceActivity);
        View name = step(steps, R.id.screen_name);
        ((EditText) name.findViewById(R.id.screen_name)).setText(screenName);
        name.findViewById(R.id.button_app_bar).performClick();
        View tagging = step(steps, R.id.tag);
        ((EditText) tagging.findViewById(R.id.tag)).setText(tag);
        tagging.findViewById(R.id.button_app_bar).performClick();
        assertTrue(AppHost.waitFor(steps::isFinishing, 2000));
        return steps;
    }

    /** The sequence screen's step that holds this field, once it is shown. */
    private static View step(Activity steps, int field) throws Exception {
        assertTrue(frames(() -> steps.findViewById(field) != null, 2000));
        View step = steps.findViewById(field);
        while (step.getId() != R.id.root_layout) step = (View) step.getParent();
        return step;
    }

    /** A text sent from the producer's text page, and the auto-feature question answered with yes. */
    private static WSMessageComposerFragment sendText(WSFragmentActivity page, String text) throws Exception {
        WSMessageComposerFragment composer = compose(page, text);
        // the board features posts automatically: the user is asked first (job 98)
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null, 2000));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_yes_layout).performClick();
        return composer;
    }

    @Test
    public void job96_97_98_aTextPostWithTheStepsScreenNameAndTagGoesToTheBoardsContainer() throws Exception {
        WSFragmentActivity page = openProducer("Post a text");
        int before = storedPosts().size();
        WSMessageComposerFragment composer = sendText(page, "See you at the north gate");
        assertTrue(AppHost.waitFor(() -> storedPosts().size() == before + 1, 5000));
        String post = storedPosts().get(before).toString();
        assertTrue(post, post.contains("\"container_id\":\"7\"") && post.contains("\"type\":\"TXT\"")
                && post.contains("See you at the north gate") && post.contains("\"user_screenname\":\"North Stander #12\"")
                && post.contains("\"_tag\":\"#northgate\""));
        assertTrue(AppHost.waitFor(() -> ((EditText) composer.getView().findViewById(R.id.message)).getText().length() == 0, 2000));
    }

    @Test
    public void job99_aFailedTextPostWaitsInTheUploadQueueAndIsRetriedFromThere() throws Exception {
        WSFragmentActivity page = openProducer("Post a text");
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

    /** Rows in the app's upload queue table. */
    private static int queueRows() {
        return WSDatabase.getDatabase(RuntimeEnvironment.getApplication()).getOpenHelper().getReadableDatabase().query("SELECT * FROM upload_queue_table").getCount();
    }

    /**
     * The producer's photo page in a drawn window with its camera running: the user allows camera, storage
     * and microphone when the system asks and taps the "Photo" tab. The display draws a frame per 16 ms
     * of the main looper's clock (see frames): the camera page's spinning wheel asks for the next frame
     * in each one.
     */
    private WSProducerFragment openCamera() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ShadowChoreographer.setPaused(true);
        assertTrue(AppHost.openDrawerEntry(app, "Post a photo"));
        camera = Robolectric.buildActivity(WSFragmentActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        WSFragmentActivity page = camera.get();
        assertTrue(frames(() -> producer(page) != null && pages(producer(page)) != null && pages(producer(page)).size() == 2, 5000));
        View tab = ChannelJobsTest.find(producer(page).getView().findViewById(R.id.sliding_tabs), "Photo");
        while (!tab.hasOnClickListeners()) tab = (View) tab.getParent();
        tab.performClick();
        WSProducerFragment photo = (WSProducerFragment) pages(producer(page)).get(1);
        assertTrue(frames(() -> photo.isResumed() && photo.getView().findViewById(R.id.capture_button).isEnabled(), 5000));
        return photo;
    }

    /** Like AppHost.waitFor, with the main looper's clock going on by a display frame (16 ms) in each round. */
    private static boolean frames(BooleanSupplier condition, long millis) throws InterruptedException {
        return AppHost.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return condition.getAsBoolean();
        }, millis);
    }

    /** Shutter, then the picture's upload menu once the picture is saved. */
    private static void takePhoto(WSProducerFragment photo) throws Exception {
        photo.getView().findViewById(R.id.capture_button).performClick();
        assertTrue(frames(() -> photo.getView().findViewById(R.id.upload_button).isEnabled(), 5000));
    }

    /** The board features posts automatically: the user is asked first (job 98) and answers yes. */
    private static void featureIt() throws Exception {
        assertTrue(frames(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 3000));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_yes_layout).performClick();
        ShadowDialog.reset();
    }

    private static String post(int index) {
        return storedPosts().get(index).toString();
    }

    @Test
    public void job94_photosWithAndWithoutATextArriveAsPicPostsOfTheBoard() throws Exception {
        // the board's page, open before the photos are taken, polls for newer posts every 10 s
        assertTrue(AppHost.openDrawerEntry(app, "Fan photos"));
        Activity open = ContentJobsTest.next(app);
        assertTrue(AppHost.waitFor(() -> gridSize(open.getWindow().getDecorView()) == 1, 8000));
        WSProducerFragment photo = openCamera();
        WSFragmentActivity page = camera.get();
        int before = storedPosts().size();

        takePhoto(photo);
        photo.getView().findViewById(R.id.upload_button).performClick();
        featureIt();
        assertTrue(frames(() -> storedPosts().size() == before + 1, 15000));

        // with a text: after the shutter the text button opens the composer; Next closes it and opens the
        // screen-name and tag steps, whose end hands the text to the photo page (job 97)
        takePhoto(photo);
        photo.getView().findViewById(R.id.text_button).performClick();
        Intent compose = shadowOf(page).getNextStartedActivity();
        WSFragmentActivity composer = Robolectric.buildActivity(WSFragmentActivity.class, compose).setup().get();
        ((EditText) composer.findViewById(R.id.message)).setText("Our block before kick-off");
        composer.findViewById(R.id.button_app_bar).performClick();
        assertTrue(composer.isFinishing());
        shadowOf(page).receiveResult(compose, shadowOf(composer).getResultCode(), shadowOf(composer).getResultIntent());
        steps(composer, "Anna Berg", "#away");
        featureIt();
        assertTrue(frames(() -> storedPosts().size() == before + 2, 15000));

        for (int i = before; i < before + 2; i++) {
            assertTrue(post(i), post(i).contains("\"container_id\":\"2\"") && post(i).contains("\"type\":\"PIC\"")
                    && post(i).contains("/uploads/"));
        }
        assertTrue(post(before), post(before).contains("\"description\":\"\""));
        assertTrue(post(before + 1), post(before + 1).contains("\"description\":\"Our block before kick-off\"")
                && post(before + 1).contains("\"user_screenname\":\"Anna Berg\"") && post(before + 1).contains("\"_tag\":\"#away\""));

        // the board's page, "Fan photos", shows them beside the seed's photo
        assertTrue(AppHost.openDrawerEntry(app, "Fan photos"));
        Activity board = ContentJobsTest.next(app);
        // both pages poll for newer posts every 10 s: the one opened before the photos shows them too
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(frames(() -> gridSize(board.getWindow().getDecorView()) == 3, 8000));
        assertTrue(frames(() -> gridSize(open.getWindow().getDecorView()) == 3, 8000));
    }

    @Test
    public void job94_afterTheLoginQuestionTheTextButtonOpensTheComposer() throws Exception {
        WSProducerFragment photo = openCamera();
        WSFragmentActivity page = camera.get();
        takePhoto(photo);
        // the fan's session has ended: the text button asks for a login, and the fan logs in
        SessionManager.getInstance().clearSession();
        View text = photo.getView().findViewById(R.id.text_button);
        text.performClick();
        assertTrue(frames(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 3000));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_yes_layout).performClick();
        ShadowDialog.reset();
        shadowOf(page).getNextStartedActivity();
        SessionManager.getInstance(app, null).loginUser(null, "fan@example.org", "fanpass1");
        assertTrue(frames(() -> SessionManager.getInstance().getAccessToken() != null, 5000));
        // back on the photo page, the text button opens the composer
        assertTrue(text.isEnabled());
        text.performClick();
        Intent compose = shadowOf(page).getNextStartedActivity();
        assertTrue(compose != null && compose.getIntExtra("type", -1) == WSFragmentActivity.MESSAGE_COMPOSER);
    }

    /** The number of items in the first list under a view, or -1. */
    private static int gridSize(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) return ((RecyclerView) view).getAdapter().getItemCount();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                int size = gridSize(((ViewGroup) view).getChildAt(i));
                if (size >= 0) return size;
            }
        }
        return -1;
    }

    @Test
    public void job95_aRecordedClipPreviewedAndConfirmedArrivesAsAVidPost() throws Exception {
        WSProducerFragment photo = openCamera();
        WSFragmentActivity page = camera.get();
        int before = storedPosts().size();
        View shutter = photo.getView().findViewById(R.id.capture_button);
        shutter.performLongClick(); // records
        assertTrue(frames(() -> isRecording(photo), 5000));
        shutter.performClick(); // stops; the clip's preview opens
        Intent preview = shadowOf(page).getNextStartedActivity();
        assertEquals(WSMediaPlayerActivity.class.getName(), preview.getComponent().getClassName());
        WSMediaPlayerActivity player = Robolectric.buildActivity(WSMediaPlayerActivity.class, preview).setup().get();
        player.findViewById(R.id.button_app_bar).performClick(); // Next: the screen-name and tag steps (job 97)
        Intent sequence = shadowOf(player).peekNextStartedActivityForResult().intent;
        Activity steps = steps(player, "Anna Berg", "#away");
        shadowOf(player).receiveResult(sequence, shadowOf(steps).getResultCode(), shadowOf(steps).getResultIntent());
        featureIt();
        assertTrue(frames(() -> storedPosts().size() == before + 1, 15000));
        assertTrue(post(before), post(before).contains("\"container_id\":\"2\"") && post(before).contains("\"type\":\"VID\"")
                && post(before).contains("\"user_screenname\":\"Anna Berg\"") && post(before).contains("\"_tag\":\"#away\""));
    }

    private static boolean isRecording(WSProducerFragment photo) {
        try {
            return ((com.ixlelio.gntutils.camera.views.GNTCameraView) AppHost.field(photo, "mCameraView")).isRecording();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void job63_aReportIsWrittenInTheProducerOfTheReportsContainer() throws Exception {
        assertTrue(AppHost.openDrawerEntry(app, "Report"));
        Activity report = AppHost.followStartedActivity(app);
        View button = report.findViewById(R.id.button_question);
        assertTrue(AppHost.waitFor(button::hasOnClickListeners, 5000));
        button.performClick();
        assertTrue(AppHost.waitFor(() -> shadowOf(report).peekNextStartedActivity() != null, 5000));
        WSFragmentActivity page = producerPage(shadowOf(report).getNextStartedActivity());
        int before = storedPosts().size();
        compose(page, "The north gate turnstile is broken");
        assertTrue(AppHost.waitFor(() -> storedPosts().size() == before + 1, 5000));
        assertTrue(post(before), post(before).contains("\"container_id\":\"3\"") && post(before).contains("The north gate turnstile is broken"));
    }
}
