package com.ixlelio.worldshaking;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.PowerManager;
import android.view.View;
import android.widget.PopupWindow;

import com.ixlelio.wsutils.kioskmode.ScreenOffWakeReceiver;
import com.ixlelio.wsutils.kioskmode.WSBootReceiver;
import com.ixlelio.wsutils.kioskmode.WSKioskService;
import com.worldshaking.fantv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of JOBS.md §3 J (115 kiosk mode and boot) and K (116-118 sharing). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class KioskAndShareJobsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startBackend();
        // FileProvider keeps its roots in a static cache: a fresh process has none, while a sandbox shared
        // with an earlier test still holds that test's data directory.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() {
        AppHost.stopBackend();
    }

    /** The application as the kiosk build sees it: its resources answer kiosk_mode = true. */
    static Context kioskBuild() {
        Application app = RuntimeEnvironment.getApplication();
        Resources real = app.getResources();
        @SuppressWarnings("deprecation")
        Resources kiosk = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public boolean getBoolean(int id) {
                return id == R.bool.kiosk_mode || super.getBoolean(id);
            }
        };
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return kiosk;
            }
        };
    }

    // Job 115: boot starts the launcher in the kiosk build only; the shipped build (kiosk_mode false) stays put.
    @Test
    public void bootStartsTheLauncherInKioskModeOnly() {
        Application app = RuntimeEnvironment.getApplication();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        new WSBootReceiver().onReceive(app, boot);
        assertNull(shadowOf(app).getNextStartedActivity());
        new WSBootReceiver().onReceive(kioskBuild(), boot);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WorldShaking.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    // Job 115: the kiosk service runs in the foreground and brings the app back when another app is on top.
    @Test
    public void kioskServiceBringsTheAppToFront() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("org.example.other", "org.example.other.Main");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(other));
        ServiceController<WSKioskService> service = Robolectric.buildService(WSKioskService.class).create();
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("1"));
        service.startCommand(0, 1);
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(20);
            started = shadowOf(app).getNextStartedActivity();
        }
        service.destroy();
        assertEquals(WorldShaking.class.getName(), started.getComponent().getClassName());
    }

    // Job 115: in kiosk mode a screen-off wakes the screen again (full wake lock that turns the screen on).
    @Test
    public void screenOffWakesTheScreenInKioskMode() {
        new ScreenOffWakeReceiver().onReceive(kioskBuild(), new Intent(Intent.ACTION_SCREEN_OFF));
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertNotNull(lock);
        assertTrue(shadowOf(lock).getTimesHeld() > 0);
    }

    static PopupWindow sharePopup(WorldShaking activity) throws Exception {
        assertTrue(AppHost.openDrawerEntry(activity, activity.getString(R.string.share_app_title)));
        AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 2000);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The drawer entry of app 1003, whose tabs are the share popup and the share cam; waits for its tabs. */
    static Activity shareApp(WorldShaking activity) throws Exception {
        assertTrue(AppHost.openDrawerEntry(activity, "Share and selfie cam"));
        Activity host = AppHost.followStartedActivity(activity);
        AppHost.waitFor(host::isFinishing, 3000);
        Activity app = AppHost.followStartedActivity(host);
        AppHost.waitFor(() -> app.findViewById(R.id.bottom_nav) != null && StartJobsTest.tabTitles(app).size() == 3, 5000);
        assertEquals(java.util.Arrays.asList("News", "Share", "Selfie cam"), StartJobsTest.tabTitles(app));
        return app;
    }

    /** The text that a tap on a share button hands to the system, and to which app. */
    static Intent shared(Activity activity, View button) throws Exception {
        button.performClick();
        AppHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 2000);
        Intent started = shadowOf(activity).getNextStartedActivity();
        return Intent.ACTION_CHOOSER.equals(started.getAction()) ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
    }

    // Job 116: the share popup opens from the drawer: Twitter and WhatsApp (installed) and mail get the app's
    // share link, Facebook reaches the SDK's own dialog activity [Facebook itself can't be had], Close closes.
    // It opens from the share tab of app 1003 too.
    @Test
    public void sharePopupSharesTheAppLink() throws Exception {
        install("com.whatsapp");
        install("com.twitter.android");
        WorldShaking activity = AppHost.launch();
        PopupWindow popup = sharePopup(activity);
        AppHost.waitFor(popup::isShowing, 2000);
        View content = popup.getContentView();
        String link = com.ixlelio.wsutils.ApiClient.getShareAppLink(activity);
        assertTrue(link, link.endsWith("1000"));
        Intent twitter = shared(activity, content.findViewById(R.id.share_twitter));
        assertEquals("com.twitter.android", twitter.getPackage());
        assertEquals(link, twitter.getStringExtra(Intent.EXTRA_TEXT));
        Intent whatsApp = shared(activity, content.findViewById(R.id.share_whatsapp));
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertEquals(link, whatsApp.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(link, shared(activity, content.findViewById(R.id.share_email)).getStringExtra(Intent.EXTRA_TEXT));
        Intent facebook = shared(activity, content.findViewById(R.id.share_facebook));
        assertEquals(com.facebook.FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        content.findViewById(R.id.button_close).performClick();
        AppHost.waitFor(() -> !popup.isShowing(), 3000);
        assertFalse(popup.isShowing());

        Activity app = shareApp(activity);
        StartJobsTest.tapTab(app, 1);
        AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != popup, 2000);
        PopupWindow fromTab = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(AppHost.waitFor(fromTab::isShowing, 2000));
        fromTab.getContentView().findViewById(R.id.button_close).performClick();
        AppHost.waitFor(() -> !fromTab.isShowing(), 3000);
        assertFalse(fromTab.isShowing());
    }

    /** An app on the device that takes shared images. */
    static void installImageShareTarget() throws Exception {
        ComponentName target = new ComponentName("org.example.photos", "org.example.photos.Share");
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(target);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(target, filter);
    }

    /** A JPEG of one colour, as a camera or the gallery hands it over. */
    static byte[] jpeg(int color) {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(640, 480, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** Whether the image's centre shows the overlay's centre rather than the photo's colour. */
    static boolean overlaid(android.graphics.Bitmap image, android.graphics.Bitmap overlay, int photo) {
        int shown = image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
        int drawn = overlay.getPixel(overlay.getWidth() / 2, overlay.getHeight() / 2);
        return distance(shown, drawn) < 40 && distance(shown, photo) > 100;
    }

    static int distance(int a, int b) {
        return Math.abs(android.graphics.Color.red(a) - android.graphics.Color.red(b)) + Math.abs(android.graphics.Color.green(a)
                - android.graphics.Color.green(b)) + Math.abs(android.graphics.Color.blue(a) - android.graphics.Color.blue(b));
    }

    // Job 100: the share-cam tab of app 1003 opens the camera with the overlays of content 180. A photo (the
    // device's camera hands over a JPEG) is shared, and a gallery image (the device's picker answers with an
    // image file) is saved to the gallery, each with the overlay drawn on. [Camera and picker are the host's.]
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void shareCamDrawsTheOverlayOnPhotoAndGalleryImage() throws Exception {
        installImageShareTarget();
        for (int facing : new int[]{android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK, android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            info.facing = facing;
            org.robolectric.shadows.ShadowCamera.addCameraInfo(facing, info);
        }
        WorldShaking activity = AppHost.launch();
        Activity app = shareApp(activity);
        // The user allows the camera and the storage when asked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        StartJobsTest.tapTab(app, 2);
        androidx.fragment.app.FragmentActivity cam = (androidx.fragment.app.FragmentActivity) AppHost.followStartedActivity(app);
        com.ixlelio.wsutils.fragments.camera.WSShareCamFragment fragment = (com.ixlelio.wsutils.fragments.camera.WSShareCamFragment)
                cam.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        androidx.recyclerview.widget.RecyclerView overlays = cam.findViewById(R.id.overlay_list_view);
        assertTrue(AppHost.waitFor(() -> overlays.getChildCount() > 0, 10000));
        overlays.getChildAt(0).performClick();
        android.widget.ImageView overlayView = (android.widget.ImageView) AppHost.field(fragment, "mOverlayView");
        assertTrue(AppHost.waitFor(() -> fragment.mMasterOverlay != null && overlayView.getDrawable() != null, 10000));
        android.graphics.Bitmap master = fragment.mMasterOverlay;

        int green = android.graphics.Color.rgb(20, 200, 40);
        ((com.ixlelio.gntutils.camera.views.GNTCameraView.Callback) AppHost.field(fragment, "mCallback"))
                .onPictureTaken(cam.findViewById(R.id.camera), jpeg(green));
        AppHost.waitFor(() -> fragment.mCurrentImage != null, 3000);
        cam.findViewById(R.id.share_button).performClick();
        AppHost.waitFor(() -> shadowOf(cam).peekNextStartedActivity() != null, 5000);
        Intent share = shadowOf(cam).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        android.net.Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(overlaid(android.graphics.BitmapFactory.decodeStream(cam.getContentResolver().openInputStream(stream)), master, green));

        cam.findViewById(R.id.icon_gallery).performClick();
        Intent crop = shadowOf(cam).getNextStartedActivity();
        Activity cropper = Robolectric.buildActivity(com.theartofdev.edmodo.cropper.CropImageActivity.class, crop).setup().get();
        java.io.File picked = new java.io.File(cam.getCacheDir(), "picked.jpg");
        int blue = android.graphics.Color.rgb(30, 40, 220);
        java.nio.file.Files.write(picked.toPath(), jpeg(blue));
        shadowOf(cropper).receiveResult(shadowOf(cropper).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(picked)));
        shadowOf(cam).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        AppHost.waitFor(() -> fragment.mFromGallery == 1, 3000);
        assertEquals(1, fragment.mFromGallery);
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        cam.findViewById(R.id.save_button).performClick();
        AppHost.waitFor(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty(), 5000);
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertTrue(overlaid(android.graphics.BitmapFactory.decodeFile(scan.getData().getPath()), master, blue));
    }

    // Job 100's saving steps: an ordinary JPEG quality writes the picture, and a square crop that starts right
    // of the left edge stays inside the scaled picture.
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void savingTakesAnOrdinaryQualityAndCropsFromAnOffset() {
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(100, 200, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.File saved = com.ixlelio.gntutils.camera.CameraUtils2.saveImageAndGetFile(RuntimeEnvironment.getApplication(), picture, 80);
        assertTrue(saved.length() > 0);
        android.graphics.Bitmap square = com.ixlelio.gntutils.camera.core.BitmapUtils.adaptImageToView(picture, 10, 20, 100, 200);
        assertEquals(90, square.getWidth());
        assertEquals(90, square.getHeight());
    }

    static void openLink(WorldShaking activity, String url) {
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)));
    }

    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? "" : AppHost.texts(dialog.getWindow().getDecorView()).toString();
    }

    // Job 117: a web-share link for an installed target shares the URL straight to that app.
    @Test
    public void webShareUrlLinkSharesToTheTargetApp() throws Exception {
        install("com.whatsapp");
        WorldShaking activity = AppHost.launch();
        shadowOf(activity).clearNextStartedActivities();
        openLink(activity, "https://share.app.example/wss/WHATSAPP/url/https://club.example/page");
        AppHost.waitFor(() -> false, 200);
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("https://club.example/page", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    // Job 117: a missing target app gets the install dialog; "No" shares anyway to any app.
    @Test
    public void webShareToMissingAppAsksToInstallThenSharesAnyway() throws Exception {
        WorldShaking activity = AppHost.launch();
        shadowOf(activity).clearNextStartedActivities();
        openLink(activity, "https://share.app.example/wss/INSTAGRAM/url/https://club.example/page");
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null, 2000);
        assertTrue(dialogText(), dialogText().contains(activity.getString(R.string.install_app, "Instagram")));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_no_layout).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNull(send.getPackage());
        assertEquals("https://club.example/page", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    // Job 117: an image web-share link fetches the image from its URL and shares it as a file through the
    // app's FileProvider.
    @Test
    public void webShareImageLinkSharesTheImageFile() throws Exception {
        WorldShaking activity = AppHost.launch();
        shadowOf(activity).clearNextStartedActivities();
        openLink(activity, "https://share.app.example/wss/ALL/img/" + AppHost.backend.getUrl() + "/media/appicon-1000.png?w=64&h=64");
        AppHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        Intent share = shadowOf(activity).getNextStartedActivity();
        if (Intent.ACTION_CHOOSER.equals(share.getAction())) share = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        android.net.Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(activity.getPackageName() + ".provider", image.getAuthority());
        assertNotNull(activity.getContentResolver().openInputStream(image));
    }

    // Job 117: a video web-share link asks before downloading ("no" drops it, the next link asks again); "yes" hands the download to the background
    // worker with the URL and target. [The worker itself does not run under Robolectric's job scheduler.]
    @Test
    public void webShareVideoLinkAsksThenQueuesTheDownload() throws Exception {
        com.ixlelio.wsutils.WsConstants.IS_DOWNLOADING = false;
        WorldShaking activity = AppHost.launch();
        String link = "https://share.app.example/wss/ALL/vid/" + AppHost.backend.getUrl() + "/media/clip.mp4";
        openLink(activity, link);
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null, 2000);
        assertTrue(dialogText(), dialogText().contains(activity.getString(R.string.start_download_title)));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_no_layout).performClick();
        ShadowDialog.reset();
        openLink(activity, link);
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null, 2000);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_yes_layout).performClick();
        java.util.List<androidx.work.WorkInfo> work = androidx.work.WorkManager.getInstance(activity)
                .getWorkInfosByTag(com.ixlelio.wsutils.tasks.worker.WSVideoDownloadWorker.class.getName()).get();
        assertEquals(1, work.size());
        com.ixlelio.wsutils.WsConstants.IS_DOWNLOADING = false;
    }

    // Job 118: the app has ads enabled; a second after the start the sponsor card shows the stand-in's sponsor
    // over the content, and a tap on it opens the sponsor's address and reports the click.
    @Test
    public void sponsorCardShowsOverTheContentAndReportsATap() throws Exception {
        WorldShaking activity = AppHost.launch();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        android.view.ViewGroup slot = activity.findViewById(R.id.info_view);
        AppHost.waitFor(() -> AppHost.texts(slot).contains("Scarves -20%"), 5000);
        assertEquals(java.util.Arrays.asList("Scarves -20%", "This week only"), AppHost.texts(slot).subList(0, 2));
        View card = slot.getChildAt(0);
        card.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        card.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        AppHost.waitFor(() -> clicks() > 0, 3000);
        assertEquals(1, clicks());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppHost.backend.getUrl() + "/pages/81", opened.getStringExtra("url"));
    }

    /** How many ad clicks the stand-in has counted. */
    @SuppressWarnings("unchecked")
    static int clicks() {
        try {
            java.lang.reflect.Field backend = standin.backend.BackendServer.class.getDeclaredField("backend");
            backend.setAccessible(true);
            Object state = backend.get(AppHost.backend);
            java.lang.reflect.Field counters = state.getClass().getDeclaredField("counters");
            counters.setAccessible(true);
            synchronized (state) {
                return ((java.util.Map<String, Integer>) counters.get(state)).entrySet().stream()
                        .filter(e -> e.getKey().startsWith("click:")).mapToInt(java.util.Map.Entry::getValue).sum();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
