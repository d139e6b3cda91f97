package com.ixlelio.worldshaking;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host for the tests and the start command: the backend stand-in, the library providers that
 * the system installs before the app runs, the launcher intent, and the main looper run until the screen
 * shows what a test waits for.
 */
public class AppHost {
    public static BackendServer backend;
    private static android.app.Application processApplication;

    /** Starts the backend stand-in and points the app at it, in a process that is new to the app. */
    public static void startBackend() throws Exception {
        freshProcess();
        backend = new BackendServer(0);
        System.setProperty("backend.url", backend.getUrl());
        // No way off this machine: what the libraries send to other hosts (Firebase's and Facebook's
        // servers) goes to a closed loopback port; loopback itself is reached directly.
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", "9");
        }
    }

    /**
     * Robolectric keeps static fields from one test to the next in the same JVM; a new process starts
     * without the singletons that the app and its libraries keep (broadcast receivers of earlier
     * activities, the session, the upload queue's repository, the player) and with the screens' static
     * flags as they start. Each test has an application of its own.
     */
    public static void freshProcess() throws Exception {
        if (processApplication == RuntimeEnvironment.getApplication()) return;
        processApplication = RuntimeEnvironment.getApplication();
        // The request queue of an earlier test's app: its late answers would reach this test's main looper.
        java.lang.reflect.Field queue = com.ixlelio.gntutils.network.RequestManager.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        if (queue.get(null) != null) {
            ((com.android.volley.RequestQueue) queue.get(null)).cancelAll(request -> true);
            ((com.android.volley.RequestQueue) queue.get(null)).stop();
        }
        Object[][] fields = {
                {"com.ixlelio.gntutils.network.RequestManager", "mRequestQueue", null},
                {"com.ixlelio.gntutils.network.RequestManager", "mInstance", null},
                {"androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance", null},
                {"com.ixlelio.wsutils.session.SessionManager", "mSession", null},
                {"com.ixlelio.wsutils.repository.DataRepository", "INSTANCE", null},
                {"com.ixlelio.gntutils.audio.GNTAudioService", "mAudioService", null},
                {"com.ixlelio.wsutils.base.WSBaseActivity", "STREAM", null},
                {"com.ixlelio.wsutils.base.WSBaseActivity", "hasLockScreen", false},
                {"com.ixlelio.wsutils.base.WSWorldShaking", "isInBackground", false},
                {"com.ixlelio.wsutils.base.WSWorldShaking", "isWindowFocused", false},
                {"com.ixlelio.wsutils.base.WSWorldShaking", "isBackPressed", false},
                {"com.ixlelio.wsutils.WSFragmentActivity", "isInBackground", true},
                {"com.ixlelio.wsutils.WSFragmentActivity", "isWindowFocused", false},
                {"com.ixlelio.wsutils.WSFragmentActivity", "isBackPressed", false},
                {"com.ixlelio.wsutils.fragments.WSSingleAudioPlayerFragment", "isActive", false}};
        for (Object[] field : fields) {
            java.lang.reflect.Field f = Class.forName((String) field[0]).getDeclaredField((String) field[1]);
            f.setAccessible(true);
            f.set(null, field[2]);
        }
    }

    public static void stopBackend() {
        if (backend != null) backend.stop();
        backend = null;
    }

    /**
     * The manifest's content providers, created in their init order, as the system does at process start.
     * The system first names the process after the package (WorkManager runs work only in that process).
     */
    @SuppressWarnings("unchecked")
    public static void installProviders() throws Exception {
        RuntimeEnvironment.getApplication().getApplicationInfo().processName = RuntimeEnvironment.getApplication().getPackageName();
        ProviderInfo[] declared = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PROVIDERS).providers;
        List<ProviderInfo> providers = new ArrayList<>(Arrays.asList(declared));
        providers.sort((a, b) -> b.initOrder - a.initOrder);
        for (ProviderInfo info : providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(info.name)).create(info);
        }
    }

    /** Binding the audio service gives its binder, as the system's service manager does. */
    public static void bindAudioService() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, com.ixlelio.gntutils.audio.GNTAudioService.class);
        android.app.Service service = Robolectric.buildService(com.ixlelio.gntutils.audio.GNTAudioService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
    }

    /** Providers, then the launcher activity from its MAIN/LAUNCHER intent; waits until the tabs are built. */
    public static WorldShaking launch() throws Exception {
        // The install-time permissions of the manifest for the network, as the system grants them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE);
        installProviders();
        bindAudioService();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), WorldShaking.class);
        WorldShaking activity = Robolectric.buildActivity(WorldShaking.class, intent).setup().get();
        waitFor(() -> activity.findViewById(com.worldshaking.fantv.R.id.bottom_nav) != null
                && ((ViewGroup) activity.findViewById(com.worldshaking.fantv.R.id.content)).getChildCount() > 0, 10000);
        return activity;
    }

    /** Runs the main looper (and lets the network threads answer) until the condition holds or the time is up. */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(30);
        }
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }

    /** Taps the drawer entry with this title, as the drawer's listener gets it. */
    public static boolean openDrawerEntry(WorldShaking activity, String title) {
        NavigationView navigation = activity.findViewById(com.worldshaking.fantv.R.id.nav_view);
        for (int i = 0; i < navigation.getMenu().size(); i++) {
            MenuItem item = navigation.getMenu().getItem(i);
            if (title.contentEquals(item.getTitle())) {
                activity.onNavigationItemSelected(item);
                return true;
            }
        }
        return false;
    }

    /**
     * Opens a sub-app from its drawer entry (wsapp): the entry's page hands over to the shell of that app,
     * which is returned once it shows a page (a login-required app shows none before the login).
     */
    public static com.ixlelio.wsutils.base.WSWorldShaking openApp(WorldShaking activity, String title) throws Exception {
        if (!openDrawerEntry(activity, title)) throw new AssertionError("no drawer entry " + title);
        Activity host = followStartedActivity(activity);
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null, 3000);
        com.ixlelio.wsutils.base.WSWorldShaking app = (com.ixlelio.wsutils.base.WSWorldShaking) followStartedActivity(host);
        waitFor(() -> app.findViewById(com.worldshaking.fantv.R.id.bottom_nav) != null
                && ((ViewGroup) app.findViewById(com.worldshaking.fantv.R.id.content)).getChildCount() > 0, 5000);
        return app;
    }

    /** Taps the bottom-bar tab with this title, as the user's touch reaches it, and lets the page change (its fade) run. */
    public static void tapTab(Activity activity, String title) {
        ViewGroup bar = activity.findViewById(com.worldshaking.fantv.R.id.bottom_nav);
        android.view.Menu menu = ((com.google.android.material.bottomnavigation.BottomNavigationView) bar).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                ((ViewGroup) bar.getChildAt(0)).getChildAt(i).performClick();
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** Starts the activity that the given one asked the system to start, as the system would. */
    public static Activity followStartedActivity(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) return null;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** A field of the app's object, declared in its class or a superclass, that a test reads as the screen holds it. */
    public static Object field(Object owner, String name) throws Exception {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** All visible texts under a view. */
    public static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return result;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) result.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) result.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return result;
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, String file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
