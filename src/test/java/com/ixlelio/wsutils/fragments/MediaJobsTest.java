/*
 * Robolectric tests of the app's audio player, media keys, lock screen, chart voting, song and
 * album pages and video screens. setUp starts the backend, registers 60-second media for three
 * files under its /media/ path so Robolectric's media player can play them, and launches the main
 * screen. The tests share static state: GNTAudioService.mAudioService, whose isPlaying() and
 * getStream() are checked, WSBaseActivity.STREAM and STREAM_LIST, and the SessionManager
 * singleton. tearDown stops and clears all of these, so no test starts with a running player or an
 * open session.
 */
package com.ixlelio.wsutils.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlelio.gntutils.audio.GNTAudioService;
import com.ixlelio.gntutils.audio.RemoteControlReceiver;
import com.ixlelio.wsutils.WSEmbeddedVideoActivity;
import com.ixlelio.wsutils.WSVideoStreamsActivity;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.base.receiver.ScreenOffReceiver;
import com.ixlelio.wsutils.WSYoutubeFullscreenActivity;
import com.ixlelio.wsutils.lockscreen.WSLockScreenActivity;
import com.ixlelio.wsutils.session.SessionManager;
import com.ixlelio.worldshaking.AppHost;
import com.ixlelio.worldshaking.WorldShaking;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.worldshaking.fantv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;


/** Jobs 101-110: audio players, media keys, lock screen, song and album pages, video. Robolectric's media player plays. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

    /**
     * The main screen launched in setUp; drawer entries and the Music app are opened from it.
     */
    private WorldShaking app;

    @Before
    public void setUp() throws Exception {
        AppHost.startBackend();
        for (String name : new String[]{"fanradio.wav", "commentary.wav", "chant1.wav"}) {
            // MediaInfo(60000, 0) gives each source a 60000 ms duration and no preparation delay,
            // and the source must match the URL the app plays exactly.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppHost.backend.getUrl() + "/media/" + name),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        app = AppHost.launch();
    }

    @After
    public void tearDown() {
        // Playback stops first, then the static stream fields and the session are cleared, and the
        // backend is stopped last.
        if (GNTAudioService.mAudioService != null) GNTAudioService.mAudioService.stop();
        WSBaseActivity.STREAM = null;
        if (SessionManager.getInstance() != null) SessionManager.getInstance().clearSession();
        WSBaseActivity.STREAM_LIST = null;
        AppHost.stopBackend();
    }

    /** Opens a drawer entry and returns the page it starts. */
    private WSFragmentActivity openFromDrawer(String title) throws Exception {
        assertTrue(AppHost.openDrawerEntry(app, title));
        // The cast fails if the drawer entry starts some other kind of screen.
        WSFragmentActivity page = (WSFragmentActivity) AppHost.followStartedActivity(app);
        assertNotNull(page);
        return page;
    }

    private static String shown(View view) {
        return String.join(" | ", AppHost.texts(view));
    }

    private static boolean playing(String name) {
        GNTAudioService service = GNTAudioService.mAudioService;
        // Requires a running service, playback and an exact stream name, so a paused player or
        // another stream gives false.
        return service != null && service.isPlaying() && service.getStream() != null && name.equals(service.getStream().getName());
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The station list, playing its first station. */
    private WSFragmentActivity radioPlayingFirstStation() throws Exception {
        WSFragmentActivity radio = openFromDrawer("Radio");
        RecyclerView stations = radio.findViewById(R.id.stream_list);
        // Play is pressed only after both stations have loaded, so it starts the first of them.
        assertTrue(AppHost.waitFor(() -> stations.getAdapter() != null && stations.getAdapter().getItemCount() == 2, 5000));
        radio.findViewById(R.id.play_pause).performClick();
        assertTrue(AppHost.waitFor(() -> playing("Fan radio"), 5000));
        return radio;
    }

    private static void mediaKey(int keyCode) {
        // Only a key-down event is sent, and the receiver is called directly, not through a
        // broadcast.
        Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        new RemoteControlReceiver().onReceive(RuntimeEnvironment.getApplication(), press);
    }

    @Test
    public void job101_theStationListPlaysAStationWithANotificationAndSkipsToTheNext() throws Exception {
        WSFragmentActivity radio = radioPlayingFirstStation();
        assertTrue(shown(radio.findViewById(R.id.actual_stream_title)).contains("Fan radio"));
        assertTrue(AppHost.waitFor(() -> !shadowOf(notifications()).getAllNotifications().isEmpty(), 2000));
        // Checks the channel of the first notification, the one the player posted.
        assertEquals("gnt_audio_player_channel_id_1", shadowOf(notifications()).getAllNotifications().get(0).getChannelId());

        radio.findViewById(R.id.next).performClick();
        assertTrue(AppHost.waitFor(() -> playing("Match commentary"), 5000));
        assertTrue(shown(radio.findViewById(R.id.actual_stream_title)).contains("Match commentary"));
        radio.findViewById(R.id.previous).performClick();
        assertTrue(AppHost.waitFor(() -> playing("Fan radio"), 5000));
        // The same button pauses the playing station.
        radio.findViewById(R.id.play_pause).performClick();
        assertTrue(AppHost.waitFor(() -> !GNTAudioService.mAudioService.isPlaying(), 2000));
    }

    @Test
    public void job102_theSingleRadioPlayerPlaysItsStreamAndSetsTheVolume() throws Exception {
        WSFragmentActivity radio = openFromDrawer("Live radio");
        assertTrue(AppHost.waitFor(() -> shown(radio.getWindow().getDecorView()).contains("Fan radio"), 5000));
        radio.findViewById(R.id.play_pause).performClick();
        assertTrue(AppHost.waitFor(() -> playing("Fan radio"), 5000));

        AudioManager audio = (AudioManager) radio.getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = radio.findViewById(R.id.seekBar);
        volume.setProgress(3);
        // setProgress alone is not relied on: the listener is also called directly with fromUser
        // true, as a drag would call it, and the stream volume must then be 3.
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 3, true);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void job103_theMainScreenShowsTheMiniPlayerWhichStopsPlayback() throws Exception {
        radioPlayingFirstStation();
        View bar = app.findViewById(R.id.player_popup);
        // The mini player on the main screen appears while a station plays, and its pause button
        // hides it again (GONE).
        assertTrue(AppHost.waitFor(() -> bar.getVisibility() == View.VISIBLE, 2000));
        assertTrue(shown(bar).contains("Fan radio"));

        bar.findViewById(R.id.play_pause).performClick();
        assertTrue(AppHost.waitFor(() -> !GNTAudioService.mAudioService.isPlaying(), 2000));
        assertTrue(AppHost.waitFor(() -> bar.getVisibility() == View.GONE, 2000));
    }

    @Test
    public void job104_mediaKeysSkipPauseAndStop() throws Exception {
        radioPlayingFirstStation();
        mediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertTrue(AppHost.waitFor(() -> playing("Match commentary"), 5000));
        mediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertTrue(AppHost.waitFor(() -> playing("Fan radio"), 5000));
        mediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertTrue(AppHost.waitFor(() -> !GNTAudioService.mAudioService.isPlaying(), 2000));
        mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(AppHost.waitFor(() -> playing("Fan radio"), 5000));
        mediaKey(KeyEvent.KEYCODE_MEDIA_STOP);
        assertTrue(AppHost.waitFor(() -> !GNTAudioService.mAudioService.isPlaying(), 2000));
    }

    // Job 101's title lookup: a station that ignores the metadata request sends audio only, at its bit rate;
    // the lookup ends with no title instead of reading the stream for ever.
    @Test
    public void job101_theTitleLookupOfAStationWithoutMetadataEnds() throws Exception {
        // Port 0 takes any free port, read back below for the station URL.
        com.sun.net.httpserver.HttpServer station = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        station.createContext("/", exchange -> {
            // A length of 0 means a chunked body with no end, written in 1600-byte blocks every
            // 100 ms, which is 16000 bytes per second.
            exchange.sendResponseHeaders(200, 0);
            try (java.io.OutputStream audio = exchange.getResponseBody()) {
                while (true) {
                    audio.write(new byte[1600]);
                    Thread.sleep(100);
                }
            } catch (java.io.IOException | InterruptedException closed) {
            }
        });
        station.start();
        java.util.concurrent.ExecutorService lookup = java.util.concurrent.Executors.newSingleThreadExecutor();
        try {
            // The lookup runs on its own thread with a 10-second limit, so a lookup that never
            // returns fails with a TimeoutException instead of hanging the test. It must end with
            // null.
            assertNull(lookup.submit(() -> com.ixlelio.gntutils.audio.MetadataFetcher.getMetadata(
                    "http://127.0.0.1:" + station.getAddress().getPort() + "/live")).get(10, java.util.concurrent.TimeUnit.SECONDS));
        } finally {
            // shutdownNow interrupts the lookup thread, and stop(0) closes the station at once,
            // which ends its write loop.
            lookup.shutdownNow();
            station.stop(0);
        }
    }

    @Test
    public void job105_screenOffWhilePlayingOpensTheLockScreenPlayer() throws Exception {
        WSFragmentActivity radio = radioPlayingFirstStation();
        // the system hands a receiver registered by an activity that activity as its context
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Only the first registered ScreenOffReceiver is called, with the radio screen as its
            // context.
            if (registered.broadcastReceiver instanceof ScreenOffReceiver && registered.context.getClass() != null) {
                registered.broadcastReceiver.onReceive(radio, new Intent(Intent.ACTION_SCREEN_OFF));
                break;
            }
        }
        assertTrue(AppHost.waitFor(() -> {
            Intent next = shadowOf(radio).peekNextStartedActivity();
            return next != null && WSLockScreenActivity.class.getName().equals(next.getComponent().getClassName());
        }, 2000));
        // The lock screen must show the playing station, and its play-pause button pauses it.
        Activity lock = AppHost.followStartedActivity(radio);
        assertTrue(AppHost.waitFor(() -> shown(lock.getWindow().getDecorView()).contains("Fan radio"), 2000));

        lock.findViewById(R.id.lock_screen_play_pause).performClick();
        assertTrue(AppHost.waitFor(() -> !GNTAudioService.mAudioService.isPlaying(), 2000));
    }

    private static RecyclerView listOf(WSFragmentActivity page) throws Exception {
        RecyclerView songs = page.findViewById(R.id.recycler_view);
        // Waiting for two laid-out children as well as two items ensures that
        // findViewHolderForAdapterPosition(0) and (1) return holders.
        assertTrue(AppHost.waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getItemCount() == 2
                && songs.getChildCount() == 2, 5000));
        return songs;
    }

    @Test
    public void job107_theChartCountsAVote() throws Exception {
        SessionManager.getInstance(app, null).loginUser(null, "fan@example.org", "fanpass1");
        // Waits only for a token, not for a new one, since tearDown cleared the session.
        assertTrue(AppHost.waitFor(() -> SessionManager.getInstance().getAccessToken() != null, 5000));
        RecyclerView chart = listOf(openFromDrawer("Chart"));
        View blue = chart.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(shown(blue).contains("Forever blue"));
        String share = ((TextView) blue.findViewById(R.id.votes)).getText().toString();
        assertTrue(share, share.startsWith("25")); // 1 of 4 votes

        blue.findViewById(R.id.vote_button).performClick();
        // The row is looked up again on each poll, since a refresh can rebind it.
        assertTrue(AppHost.waitFor(() -> ((TextView) chart.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.votes)).getText().toString().startsWith("50"), 5000)); // 2 of the 4 votes the list counted
    }

    @Test
    public void job106_107_theSongListPlaysAPreviewAndOpensTheSongPage() throws Exception {
        WSFragmentActivity chants = openFromDrawer("Chants");
        RecyclerView songs = listOf(chants);
        View fans = songs.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(shown(fans).contains("We are the fans"));
        // The play action in the row starts a preview of the song, while a tap on the rest of the
        // row opens the song page.
        fans.findViewById(R.id.action_play).performClick();
        assertTrue(AppHost.waitFor(() -> playing("We are the fans"), 5000));

        fans.performClick();
        Activity song = AppHost.followStartedActivity(chants);
        assertEquals(WSFragmentActivity.SONG, song.getIntent().getIntExtra("type", -1));
        assertTrue(AppHost.waitFor(() -> shown(song.findViewById(R.id.song_title)).contains("We are the fans"), 2000));
    }

    /** The Music app (opened from the drawer) on the tab of this title. */
    private com.ixlelio.wsutils.base.WSWorldShaking musicTab(String tab) throws Exception {
        com.ixlelio.wsutils.base.WSWorldShaking music = AppHost.openApp(app, "Music app");
        AppHost.tapTab(music, tab);
        return music;
    }

    /** Taps the list row that shows this title and returns the screen it starts. */
    private static Activity openRow(Activity list, String title) throws Exception {
        // Waits for the title under the content root, then taps its row and waits up to 3000 ms
        // for the started screen.
        assertTrue(AppHost.waitFor(() -> shown(list.findViewById(R.id.content)).contains(title), 5000));
        ContentJobsTest.row(list, title).performClick();
        assertTrue(AppHost.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null, 3000));
        return AppHost.followStartedActivity(list);
    }

    @Test
    public void job106_theAlbumPageListsItsTracks() throws Exception {
        Activity page = openRow(musicTab("Albums"), "Season songs");
        assertEquals(WSFragmentActivity.ALBUM, page.getIntent().getIntExtra("type", -1));
        RecyclerView tracks = page.findViewById(R.id.stream_list);
        assertTrue(AppHost.waitFor(() -> tracks.getAdapter() != null && tracks.getAdapter().getItemCount() == 2, 5000));
        assertEquals("Season songs", ((TextView) page.findViewById(R.id.album_title)).getText().toString());
    }

    @Test
    public void job108_aVideoStreamLoadsItsContentIntoTheVideoView() throws Exception {
        Activity video = openRow(musicTab("Videos"), "Matchday live");
        assertTrue(video instanceof WSVideoStreamsActivity);
        VideoView view = video.findViewById(R.id.videostreams_video_view);
        // Waits for the view to receive a URI, then requires exactly the backend's file for this
        // stream.
        assertTrue(AppHost.waitFor(() -> shadowOf(view).getVideoURIString() != null, 5000));
        assertEquals(AppHost.backend.getUrl() + "/media/matchday-live.mp4", shadowOf(view).getVideoURIString());
    }

    @Test
    public void job109_theSongsVideoOpensTheYoutubePlayer() throws Exception {
        // YouTube: the player service is not here and the key is empty, so the screen says so and closes
        Activity song = openRow(musicTab("Songs"), "Stadium anthem");
        assertEquals(WSFragmentActivity.SONG, song.getIntent().getIntExtra("type", -1));
        View video = song.findViewById(R.id.action_video_layout);
        // The click listener is attached only after the song has loaded, so the tap waits for it.
        assertTrue(AppHost.waitFor(() -> video.hasOnClickListeners(), 5000));
        video.performClick();
        // peek leaves the intent in place, so followStartedActivity below can still start the
        // player screen.
        Intent youtube = shadowOf(song).peekNextStartedActivity();
        assertEquals(WSYoutubeFullscreenActivity.class.getName(), youtube.getComponent().getClassName());
        assertTrue(youtube.getStringExtra("content").contains("dQw4w9WgXcQ"));
        AppHost.followStartedActivity(song);
        // The condition never holds, so this waits about 300 ms for the player screen to show its
        // toast.
        AppHost.waitFor(() -> false, 300);
        assertEquals(app.getString(R.string.other_error), ShadowToast.getTextOfLatestToast());
    }
}
