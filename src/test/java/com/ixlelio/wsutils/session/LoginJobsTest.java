package com.ixlelio.wsutils.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixlelio.worldshaking.AppHost;
import com.ixlelio.worldshaking.WorldShaking;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.login.LoginFragment;
import com.ixlelio.wsutils.login.RegisterFragment;
import com.ixlelio.wsutils.login.WSLoginActivity;
import com.ixlelio.wsutils.objects.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Jobs 19-35 of JOBS.md §3 B (login and account), from the launcher against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private WorldShaking app;
    private ActivityController<WorldShaking> appController;

    /** The session holder and the login screen's flags are process-wide: each test starts as a new process would. */
    public static void resetProcessState() throws Exception {
        Field session = SessionManager.class.getDeclaredField("mSession");
        session.setAccessible(true);
        session.set(null, null);
        WSLoginActivity.LoginCallback = null;
        WSLoginActivity.isLoginOpen = false;
    }

    @Before
    public void setUp() throws Exception {
        resetProcessState();
        AppHost.startBackend();
    }

    /** The launcher started as the system does; waits until the settings have built the tabs (or the time is up). */
    private boolean launch() throws Exception {
        AppHost.installProviders();
        AppHost.bindAudioService();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context(), WorldShaking.class);
        appController = Robolectric.buildActivity(WorldShaking.class, launcher).setup();
        app = appController.get();
        return AppHost.waitFor(this::tabsShown, 5000);
    }

    private boolean tabsShown() {
        return app.findViewById(com.worldshaking.fantv.R.id.bottom_nav) != null;
    }

    /** The main screen goes to the background behind an activity it started, as under the system. */
    private Activity startedOverApp() throws Exception {
        Activity next = AppHost.followStartedActivity(app);
        appController.pause().stop();
        return next;
    }

    /** The started activity has finished: the main screen comes back to the front. */
    private void backToApp() {
        appController.restart().start().resume();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stopBackend();
        resetProcessState();
    }

    private Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The drawer's login entry opens the login screen. */
    private WSLoginActivity openLogin() throws Exception {
        app.findViewById(R.id.login_view).performClick();
        return (WSLoginActivity) startedOverApp();
    }

    /** Runs the main looper with the clock moving, so animations and delayed posts finish. */
    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The e-mail entry flips to the login and register pages; returns the page of the given class. */
    private <T extends Fragment> T openEmailPage(WSLoginActivity login, Class<T> page) {
        login.findViewById(R.id.login_by_email).performClick();
        idle(2000);
        assertEquals(View.VISIBLE, login.findViewById(R.id.ws_login_layout).getVisibility());
        Fragment pages = login.getSupportFragmentManager().findFragmentById(R.id.login_multipage);
        for (Fragment f : pages.getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) return page.cast(f);
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    /** Taps "yes" on the latest dialog (informed consent before login and registration, logout, delete). */
    private static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.button_yes_layout).performClick();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private boolean loggedInAs(String username) {
        User user = User.getUser(context());
        return user != null && username.equals(user.getUsername());
    }

    private static void submitLogin(LoginFragment page, String email, String password) {
        type(page.getView(), R.id.login_email, email);
        type(page.getView(), R.id.login_password, password);
        page.getView().findViewById(R.id.login_button).performClick();
        confirmDialog();
    }

    // Job 21: e-mail and password login; a wrong password is told apart from other errors; the login follows the
    // app's root content (as the login with Facebook or Google and the registration do).
    @Test
    public void job21_loginWithEmailAndPassword() throws Exception {
        assertTrue(launch());
        WSLoginActivity login = openLogin();
        LoginFragment page = openEmailPage(login, LoginFragment.class);
        submitLogin(page, "fan@example.org", "wrong-pass");
        assertTrue(AppHost.waitFor(() -> getString(R.string.wrong_credentials).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(SessionManager.getInstance().isSessionActive());

        submitLogin(page, "fan@example.org", "fanpass1");
        assertTrue(AppHost.waitFor(login::isFinishing, 10000));
        assertTrue(SessionManager.isSessionActive(context()));
        backToApp();
        assertTrue(AppHost.waitFor(() -> loggedInAs("fan@example.org"), 10000));
        assertEquals(getString(R.string.logout), ((TextView) app.findViewById(R.id.login_text)).getText().toString());
        // the login follows the app's root content (content 10): the stand-in holds it, and the toolbar's follow item
        // shows it from the next start on (the running main screen keeps the root content it loaded before the login)
        assertTrue(rootContentFromBackend().isFollowing());
        assertTrue(launch());
        assertTrue(AppHost.waitFor(() -> {
            try {
                return ((com.ixlelio.wsutils.objects.Content) AppHost.field(app, "mRootContent")).isFollowing()
                        && ((android.view.MenuItem) AppHost.field(app, "mMenuIcon")).isVisible();
            } catch (Exception e) {
                return false;
            }
        }, 10000));
    }

    /** The app's root content as the stand-in gives it to the logged-in user. */
    private com.ixlelio.wsutils.objects.Content rootContentFromBackend() throws Exception {
        com.ixlelio.wsutils.objects.Content[] content = {null};
        androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
        params.put("id", "10");
        com.ixlelio.wsutils.WsApi.getContent(context(), params, new com.ixlelio.gntutils.network.RequestManager.SimpleCallback<com.ixlelio.wsutils.objects.Content>() {
            @Override public void onSuccess(com.ixlelio.wsutils.objects.Content c) { content[0] = c; }
            @Override public void onError(Throwable t) { }
        });
        assertTrue(AppHost.waitFor(() -> content[0] != null, 10000));
        return content[0];
    }

    private Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Logs in through the app's own session holder, as the login page does, and waits for the user. */
    private void login() throws Exception {
        SessionManager.getInstance().loginUser(null, "fan@example.org", "fanpass1");
        assertTrue(AppHost.waitFor(() -> loggedInAs("fan@example.org"), 10000));
    }

    // Job 21: with the backend out of reach, the login says there is no connection and closes its progress dialog.
    @Test
    public void job21_aLoginWithoutAConnectionSaysSoAndClosesItsProgress() throws Exception {
        assertTrue(launch());
        LoginFragment page = openEmailPage(openLogin(), LoginFragment.class);
        AppHost.stopBackend();
        submitLogin(page, "fan@example.org", "fanpass1");
        assertTrue(AppHost.waitFor(() -> getString(R.string.no_connection).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(((Dialog) AppHost.field(page, "mProgressDialog")).isShowing());
    }

    // Job 19 (Facebook; job 20 Google takes the same call with "google"): the SDK's token, as onResultOK gets it,
    // goes to registerByExternalOAuth; the stand-in's account becomes the session. An empty token is refused.
    @Test
    public void job19_loginWithExternalToken() throws Exception {
        assertTrue(launch());
        WSLoginActivity login = openLogin();
        login.onResultOK("facebook", "");
        AppHost.waitFor(() -> false, 1500);
        assertFalse(SessionManager.isSessionActive(context()));
        assertFalse(login.isFinishing());

        login.onResultOK("facebook", "fb-token-19");
        assertTrue(AppHost.waitFor(login::isFinishing, 10000));
        assertTrue(SessionManager.isSessionActive(context()));
        backToApp();
        assertTrue(AppHost.waitFor(() -> User.getUser(context()) != null, 10000));
        assertTrue(User.getUser(context()).getScreenname().startsWith("facebook-user"));
    }

    // Job 20 (Google): up to the boundary. After the consent the Google sign-in screen is asked for, for a result;
    // the token it gives takes job 19's path (onResultOK with "google").
    @Test
    public void job20_googleSignInRequested() throws Exception {
        assertTrue(launch());
        WSLoginActivity login = openLogin();
        login.findViewById(R.id.login_by_gp).performClick();
        confirmDialog();
        org.robolectric.shadows.ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        assertNotNull(signIn);
        assertTrue(signIn.intent.getComponent().getClassName().endsWith("SignInHubActivity"));
    }

    // Job 22: register with screen name, e-mail and password; a taken e-mail address is told as such.
    @Test
    public void job22_register() throws Exception {
        assertTrue(launch());
        WSLoginActivity login = openLogin();
        RegisterFragment page = openEmailPage(login, RegisterFragment.class);
        for (String email : new String[]{"fan@example.org", "new.fan@example.org"}) {
            type(page.getView(), R.id.register_screenname, "NewFan22");
            type(page.getView(), R.id.register_email, email);
            type(page.getView(), R.id.register_password, "secret22");
            page.getView().findViewById(R.id.register_button).performClick();
            confirmDialog();
            if (email.startsWith("fan@")) {
                assertTrue(AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                        && ShadowToast.getTextOfLatestToast().contains(getString(R.string.email_already_exists)), 10000));
                assertFalse(SessionManager.isSessionActive(context()));
            }
        }
        assertTrue(AppHost.waitFor(login::isFinishing, 10000));
        backToApp();
        assertTrue(AppHost.waitFor(() -> loggedInAs("new.fan@example.org"), 10000));
        assertEquals("NewFan22", User.getUser(context()).getScreenname());
    }

    // Jobs 23 and 24: the login screen's forgot-password link shows its text and opens the settings' page; the legal text's
    // privacy and terms links open the HTML contents that the settings name.
    @Test
    public void job23_24_loginScreenLinks() throws Exception {
        assertTrue(launch());
        WSLoginActivity login = openLogin();
        LoginFragment page = openEmailPage(login, LoginFragment.class);
        TextView forgotLink = page.getView().findViewById(R.id.forgot_password_link);
        assertTrue(forgotLink.isShown() && forgotLink.getText().length() > 0);
        forgotLink.performClick();
        Intent forgot = nextStarted(login);
        assertTrue(forgot.getStringExtra("content").contains("https://login.example/password/"));

        TextView legal = login.findViewById(R.id.legal_description);
        android.text.style.ClickableSpan[] links = ((android.text.Spanned) legal.getText())
                .getSpans(0, legal.getText().length(), android.text.style.ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(legal);
        assertEquals("62", nextStarted(login).getStringExtra("content_id"));
        links[1].onClick(legal);
        assertEquals("63", nextStarted(login).getStringExtra("content_id"));
    }

    // Job 25: an expired token is refreshed (refresh_token grant) before use; a refused refresh ends the session.
    @Test
    public void job25_tokenRefresh() throws Exception {
        assertTrue(launch());
        login();
        SessionManager session = SessionManager.getInstance();
        OAuthToken old = OAuthToken.readToken(context());
        old.setExpires_at(System.currentTimeMillis());
        OAuthToken.writeToken(context(), old);
        session.readToken();
        assertFalse(session.isSessionActive());

        boolean[] active = {false};
        session.isSessionActiveAndTokenRefreshed(new SessionManager.ActiveListener() {
            @Override public void isActive() { active[0] = true; }
            @Override public void isNotActive() { }
        });
        assertTrue(AppHost.waitFor(() -> active[0], 10000));
        assertTrue(session.isSessionActive());
        assertFalse(old.getAccess_token().equals(session.getAccessToken()));

        // the old refresh token was used up: refreshing with it again is refused and logs out
        OAuthToken.writeToken(context(), old);
        session.readToken();
        session.refreshTokenRequest();
        assertTrue(AppHost.waitFor(() -> OAuthToken.readToken(context()) == null, 10000));
        assertFalse(session.isSessionActive());
        assertNull(User.getUser(context()));
    }

    // Job 26: the drawer's logout, once confirmed, clears the session; the entry offers login again.
    @Test
    public void job26_logout() throws Exception {
        assertTrue(launch());
        login();
        AppHost.waitFor(() -> false, 500);
        TextView entry = app.findViewById(R.id.login_text);
        assertEquals(getString(R.string.logout), entry.getText().toString());
        app.findViewById(R.id.login_view).performClick();
        confirmDialog();
        AppHost.waitFor(() -> false, 500);
        assertFalse(SessionManager.isSessionActive(context()));
        assertNull(User.getUser(context()));
        assertEquals(getString(R.string.login), entry.getText().toString());
    }

    // Job 27: a login-required app (the Members app, opened from the drawer) keeps its tabs back and opens the
    // login screen; after the login there, its tabs are built.
    @Test
    public void job27_forcedLogin() throws Exception {
        assertTrue(launch());
        com.ixlelio.wsutils.base.WSWorldShaking members = AppHost.openApp(app, "Members app");
        assertTrue(AppHost.waitFor(() -> shadowOf(members).peekNextStartedActivity() != null, 5000));
        assertNull(members.findViewById(com.worldshaking.fantv.R.id.bottom_nav));
        WSLoginActivity login = (WSLoginActivity) AppHost.followStartedActivity(members);
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(members);
        system.callActivityOnStop(members);
        submitLogin(openEmailPage(login, LoginFragment.class), "fan@example.org", "fanpass1");
        assertTrue(AppHost.waitFor(login::isFinishing, 10000));
        system.callActivityOnRestart(members);
        system.callActivityOnStart(members);
        system.callActivityOnResume(members);
        assertTrue(AppHost.waitFor(() -> members.findViewById(com.worldshaking.fantv.R.id.bottom_nav) != null, 10000));
    }

    // Job 28: a "session" QR link logs the device in and loads the user.
    @Test
    public void job28_autoLoginFromSessionQr() throws Exception {
        assertTrue(launch());
        app.onNewIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://fantv.example/wsi/LOGINQR")));
        assertTrue(AppHost.waitFor(() -> loggedInAs("fan@example.org"), 10000));
        assertTrue(SessionManager.isSessionActive(context()));
    }

    // Job 29: the settings' anonymous key is kept and sent, so the stand-in knows the device without a login.
    @Test
    public void job29_anonymousIdentity() throws Exception {
        assertTrue(launch());
        SharedPreferences prefs = context().getSharedPreferences(context().getPackageName(), Context.MODE_PRIVATE);
        assertTrue(prefs.getString("virtual_user_key", "").startsWith("vuk-"));
        String[] answer = {null};
        com.ixlelio.wsutils.ApiClient.getPushKeysStatuses(context(), new androidx.collection.ArrayMap<>(),
                new com.ixlelio.gntutils.network.RequestManager.VolleyCallback<String>() {
                    @Override public void onSuccess(String response) { answer[0] = response; }
                    @Override public void onError(com.android.volley.VolleyError error) { answer[0] = "error"; }
                });
        assertTrue(AppHost.waitFor(() -> answer[0] != null, 10000));
        assertTrue(answer[0], answer[0].startsWith("{"));
    }

    /** The drawer header opens the profile screen of a logged-in user. */
    private FragmentActivity openProfile() throws Exception {
        if (!SessionManager.isSessionActive(context())) login();
        com.google.android.material.navigation.NavigationView nav = app.findViewById(R.id.nav_view);
        nav.getHeaderView(0).performClick();
        FragmentActivity profile = (FragmentActivity) AppHost.followStartedActivity(app);
        AppHost.waitFor(() -> false, 1500);
        return profile;
    }

    // Job 30: the profile shows the stand-in's user, the OS and the app version; "update" opens the store page.
    @Test
    public void job30_profileScreen() throws Exception {
        assertTrue(launch());
        FragmentActivity profile = openProfile();
        assertTrue(AppHost.waitFor(() -> "Frida".contentEquals(((TextView) profile.findViewById(R.id.user_first_name)).getText()), 10000));
        assertEquals("Fan", ((TextView) profile.findViewById(R.id.user_screen_name)).getText().toString());
        assertEquals(android.os.Build.VERSION.RELEASE, ((TextView) profile.findViewById(R.id.android_version)).getText().toString());
        assertFalse(((TextView) profile.findViewById(R.id.app_version)).getText().toString().isEmpty());
        profile.findViewById(R.id.button_update).performClick();
        assertTrue(nextStarted(profile).getData().toString().endsWith("id=" + context().getPackageName()));
    }

    // Job 31: a picked file that can't be cropped shows the cropper's error; a cropped photo goes up as the user's
    // photo, and the stand-in's user then carries it.
    @Test
    public void job31_changeProfilePhoto() throws Exception {
        assertTrue(launch());
        FragmentActivity profile = openProfile();
        // a picked file that is gone by the time the cropper reads it
        pickAndCrop(profile, new java.io.File(context().getCacheDir(), "gone.png"));
        assertTrue(AppHost.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("gone.png"), 5000));

        java.io.File photo = new java.io.File(context().getCacheDir(), "photo.png");
        try (java.io.OutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        pickAndCrop(profile, photo);
        assertTrue(AppHost.waitFor(() -> meFromBackend().getProfileImage().contains("/uploads/"), 10000));
    }

    /** The profile's photo button starts the cropper; the system's picker (not here) gives it the file; its result goes back. */
    private void pickAndCrop(FragmentActivity profile, java.io.File picked) throws Exception {
        profile.findViewById(R.id.button_user_image).performClick();
        Intent crop = nextStarted(profile);
        assertEquals(com.theartofdev.edmodo.cropper.CropImageActivity.class.getName(), crop.getComponent().getClassName());
        Activity cropper = Robolectric.buildActivity(com.theartofdev.edmodo.cropper.CropImageActivity.class, crop).setup().get();
        shadowOf(cropper).receiveResult(nextStarted(cropper), Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
        assertTrue(cropper.isFinishing());
        shadowOf(profile).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    private User meFromBackend() {
        User[] me = {null};
        com.ixlelio.wsutils.ApiClient.getMe(context(), new androidx.collection.ArrayMap<>(),
                new com.ixlelio.gntutils.network.RequestManager.VolleyCallback<User>() {
                    @Override public void onSuccess(User user) { me[0] = user; }
                    @Override public void onError(com.android.volley.VolleyError error) { }
                });
        try {
            assertTrue(AppHost.waitFor(() -> me[0] != null, 10000));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return me[0];
    }

    // Job 35: in a channel of type N (the Plus app's "Team talk" tab), the author's avatar opens the author's
    // contact page; only on one's own message (logged in as its author) does it offer the profile and photo edits.
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi") // the pages of the channel need a phone's height
    public void job35_chatAuthorProfile() throws Exception {
        assertTrue(launch());
        com.ixlelio.wsutils.base.WSWorldShaking plus = AppHost.openApp(app, "Plus app");
        AppHost.tapTab(plus, "Team talk");
        for (boolean mine : new boolean[]{false, true}) {
            if (mine) login();
            View[] avatar = {null};
            assertTrue(AppHost.waitFor(() -> (avatar[0] = avatarOf(plus.findViewById(com.worldshaking.fantv.R.id.content), "Training moved to 10 am.")) != null, 10000));
            avatar[0].performClick();
            Activity page = AppHost.followStartedActivity(plus);
            AppHost.waitFor(() -> false, 300);
            assertEquals("Fan", ((TextView) page.findViewById(R.id.screen_name)).getText().toString());
            assertEquals(mine ? View.VISIBLE : View.GONE, page.findViewById(R.id.edit_user_data_button).getVisibility());
            assertEquals(mine ? View.VISIBLE : View.GONE, page.findViewById(R.id.edit_user_image_button).getVisibility());
        }
    }

    /** The shown author avatar of the message row with this text. */
    private static View avatarOf(View view, String message) {
        if (view instanceof androidx.recyclerview.widget.RecyclerView) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View row = ((android.view.ViewGroup) view).getChildAt(i);
                View avatar = row.findViewById(R.id.user_image);
                if (AppHost.texts(row).contains(message) && avatar != null && avatar.getVisibility() == View.VISIBLE) return avatar;
            }
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View hit = avatarOf(((android.view.ViewGroup) view).getChildAt(i), message);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    // Job 32: editing the first name sends it, keeps it and shows it; the stand-in returns it later.
    @Test
    public void job32_editFirstName() throws Exception {
        assertTrue(launch());
        FragmentActivity profile = openProfile();
        profile.findViewById(R.id.button_first_name).performClick();
        FragmentActivity edit = (FragmentActivity) AppHost.followStartedActivity(profile);
        ((EditText) edit.findViewById(R.id.write_message)).setText("Fiona");
        edit.findViewById(R.id.button_send).performClick();
        assertTrue(AppHost.waitFor(edit::isFinishing, 10000));
        assertEquals("Fiona", User.getUser(context()).getFirstName());

        assertEquals("Fiona", meFromBackend().getFirstName());
    }

    // Job 33: the push and e-mail switches show the stand-in's states; each can be turned off and on (or on and
    // off) again, and the stand-in keeps each new state.
    @Test
    public void job33_notificationSwitches() throws Exception {
        assertTrue(launch());
        login();
        // FCM (not here) hands the device's token to the messaging service, which registers it
        Robolectric.buildService(com.ixlelio.wsutils.fcm.GNTFirebaseMessagingServiceImpl.class).create().get().onNewToken("fcm-token-33");
        assertTrue(AppHost.waitFor(() -> pushKeys().contains("\"fcm-token-33\":true"), 10000));

        FragmentActivity profile = openProfile();
        android.widget.Switch push = profile.findViewById(R.id.switch_notification);
        android.widget.Switch email = profile.findViewById(R.id.switch_email);
        assertTrue(AppHost.waitFor(() -> push.isChecked() && !email.isChecked(), 10000));
        for (boolean on : new boolean[]{false, true}) {
            assertSwitchKept(push, "fcm-token-33", on);
            assertSwitchKept(email, "fan@example.org", !on);
        }
    }

    /** Taps the switch (a user can tap only an enabled one) and waits until the stand-in keeps the state it shows. */
    private void assertSwitchKept(android.widget.Switch toggle, String key, boolean on) throws Exception {
        assertTrue(toggle.isEnabled());
        toggle.performClick();
        assertTrue(AppHost.waitFor(() -> pushKeys().contains("\"" + key + "\":" + on), 10000));
        assertTrue(AppHost.waitFor(() -> toggle.isChecked() == on, 5000));
    }

    /** The push keys and their states that the stand-in keeps for the logged-in user. */
    private String pushKeys() {
        String[] answer = {null};
        com.ixlelio.wsutils.ApiClient.getPushKeysStatuses(context(), new androidx.collection.ArrayMap<>(),
                new com.ixlelio.gntutils.network.RequestManager.VolleyCallback<String>() {
                    @Override public void onSuccess(String response) { answer[0] = response; }
                    @Override public void onError(com.android.volley.VolleyError error) { answer[0] = ""; }
                });
        try {
            AppHost.waitFor(() -> answer[0] != null, 10000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return String.valueOf(answer[0]);
    }

    // Job 34: deleting the account (confirmed) clears the session and restarts the app; the account is gone.
    @Test
    public void job34_deleteAccount() throws Exception {
        assertTrue(launch());
        FragmentActivity profile = openProfile();
        profile.findViewById(R.id.button_delete).performClick();
        confirmDialog();
        assertTrue(AppHost.waitFor(profile::isFinishing, 10000));
        assertFalse(SessionManager.isSessionActive(context()));
        assertEquals(com.ixlelio.wsutils.base.WSWorldShaking.class.getName(), nextStarted(profile).getComponent().getClassName());

        SessionManager.getInstance().loginUser(null, "fan@example.org", "fanpass1");
        assertTrue(AppHost.waitFor(() -> getString(R.string.wrong_credentials).equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    private String getString(int id) {
        return context().getString(id);
    }
}
