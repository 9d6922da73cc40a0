/*
 * Runs the adhan downloader against a local web replacement that is restarted for each test. It
 * covers the list, streaming playback, a DownloadManager request, choosing the stored file as the
 * Fajr adhan and hearing it, and player calls on a slow-loading file. It also covers a failed
 * download without network, cancelling from the notification and the offline prompt. Each
 * MediaPlayer created is kept in players so that checks can read the newest one's source and
 * state.
 */
package azan.prayer.time.finland.adandownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.alarm.Alarm;
import azan.prayer.time.finland.coran.CancelDownloader;
import azan.prayer.time.finland.ui.settings.activities.ShowAdanActivity;
import azan.prayer.time.finland.utils.Prefs;
import azan.prayer.time.finland.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import replacement.WebReplacement;

@RunWith(RobolectricTestRunner.class)
public class AdhanDownloadTest {

    private WebReplacement server;
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port. The value from trust() is stored as the media
        // URL, and the addresses built from Utils.getAdan in these tests reach this server.
        server = WebReplacement.start(0);
        Prefs.setPrefStringId(R.string.media_url_key, server.trust());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> { // as AlarmTest: wrong-state calls are errors, as on a device
            players.add(player);
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Adds the media info of the sound at uri and returns its data source */
    private static DataSource sound(Context context, String uri) {
        DataSource source = DataSource.toDataSource(context, Uri.parse(uri));
        // MediaInfo(60000, 0) describes a one-minute sound that is ready with no preparation
        // delay. ShadowMediaPlayer needs this info registered for a source before a player is
        // given it.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(60000, 0));
        return source;
    }

    private void assertPlaying(DataSource source) {
        // Only the newest player is checked, so each assertion must follow the action that created
        // the player it is about.
        ShadowMediaPlayer last = shadowOf(players.get(players.size() - 1));
        assertEquals(source, last.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, last.getState());
    }

    @Test
    public void aMuezzinIsListenedToDownloadedAndChosenAsTheFajrAdhan() throws Exception {
        AdanDownloader screen = Robolectric.buildActivity(AdanDownloader.class).setup().get();
        ListView list = screen.findViewById(R.id.listView_downloader);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(76, list.getAdapter().getCount());
        assertEquals("Ahemed fakhor", ((TextView) row.findViewById(R.id.tv_item_downloader_titre1)).getText().toString());
        assertEquals("Qatar", ((TextView) row.findViewById(R.id.tv_item_downloader_lieu)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.img_downlaod_valide).getVisibility());

        // listening: the replacement's file streams through the ExoPlayer replacement
        list.performItemClick(row, 0, 0);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // The media info is keyed by data source, so this address must be the same one the player
        // streams and the download request uses.
        String url = Utils.getAdan() + "1330868.mp3";
        DataSource stream = sound(screen, url);
        AudioPlayer player = Robolectric.buildActivity(AudioPlayer.class, intent).setup().get();
        // Idling runs the preparation the player posted to the main looper, after which it must be
        // in STARTED.
        shadowOf(Looper.getMainLooper()).idle();
        assertPlaying(stream);

        // downloading: DownloadManager is asked for that address into AdhanMuslim/
        player.findViewById(R.id.btn_player_download).performClick();
        DownloadManager downloads = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        File file = new File(Environment.getExternalStorageDirectory(), "AdhanMuslim/ahmedfakhor.mp3");
        assertEquals(Uri.parse(url), shadowOf(request).getUri());
        assertEquals(Uri.fromFile(file), shadowOf(request).getDestination());
        // The shadow DownloadManager only records requests, so the file is fetched from the server
        // by hand into the requested destination.
        try (InputStream in = new URL(url).openStream()) { // what the system's download would write
            Files.copy(in, file.toPath());
        }
        // A fresh getView is needed because the row built earlier still shows the mark as it was
        // before the file existed.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.img_downlaod_valide).getVisibility());

        // choosing: the downloaded file becomes the adhan of every prayer, Fajr's too
        DataSource local = sound(screen, file.getAbsolutePath());
        screen.findViewById(R.id.btn_go_to_moadin).performClick();
        Dialog sounds = ShadowDialog.getLatestDialog();
        ListView files = sounds.findViewById(R.id.list_phone_sounds);
        // Position 1 of the phone-sounds list is expected to hold the downloaded file, and its
        // name is checked before the click.
        View mp3 = files.getAdapter().getView(1, null, files);
        assertEquals("ahmedfakhor.mp3", ((TextView) mp3.findViewById(R.id.fdrowtext)).getText().toString());
        files.performItemClick(mp3, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertPlaying(local);
        ShadowDialog.getLatestDialog().findViewById(R.id.OkButton).performClick();
        assertEquals(file.getAbsolutePath(), Prefs.getPrefStringId(R.string.athan_sound_path_key_fajr));

        // the Fajr adhan plays it
        Intent fajr = new Intent(screen, ShowAdanActivity.class).putExtra("prayer_code", Alarm.code_adhan_fajr);
        Robolectric.buildActivity(ShowAdanActivity.class, fajr).setup();
        assertPlaying(local);
    }

    /** A finger's tap: unlike performClick(), it does nothing on a disabled view */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void aPhoneSoundStillLoadingIsNeitherSeekedNorStopped() throws Exception {
        // This listener replaces the one from setUp. ASSERT makes any call in a wrong state fail
        // the test at once, so a seek or stop during preparation shows up here.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> { // these players fail on any call in a wrong state
            players.add(player);
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        });
        File file = new File(Environment.getExternalStorageDirectory(), "AdhanMuslim/mine.mp3");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[1]);
        AdanDownloader screen = Robolectric.buildActivity(AdanDownloader.class).setup().get();
        DataSource mine = DataSource.toDataSource(screen, Uri.parse(file.getAbsolutePath()));
        // The one-second preparation delay keeps the three taps below inside the loading window.
        // Idling for 2 s lets the player finish preparing and start.
        ShadowMediaPlayer.addMediaInfo(mine, new ShadowMediaPlayer.MediaInfo(60000, 1000)); // ready a second later
        screen.findViewById(R.id.btn_go_to_moadin).performClick();
        ListView files = ShadowDialog.getLatestDialog().findViewById(R.id.list_phone_sounds);

        files.performItemClick(files.getAdapter().getView(1, null, files), 1, 1);
        Dialog player = ShadowDialog.getLatestDialog();
        tap(player.findViewById(R.id.btn_player_rew));
        tap(player.findViewById(R.id.btn_player_ff));
        tap(player.findViewById(R.id.seekBar));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertPlaying(mine);
        // The second pass cancels before the player has even been tapped, and the newest player
        // must end in END, the state after release.
        player.findViewById(R.id.CancleButton).performClick();

        files.performItemClick(files.getAdapter().getView(1, null, files), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.CancleButton).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 1)).getState());
    }

    @Test
    public void aDownloadWithoutNetworkReportsItsFailure() throws Exception {
        new File(Environment.getExternalStorageDirectory(), "AdhanMuslim").mkdirs();
        server.stop(); // the network is gone
        DownloadTask task = new DownloadTask(RuntimeEnvironment.getApplication(), 3, "Abou Sheashaa");
        // get() blocks until the task has finished and returns its Boolean result, which is false
        // once the server is stopped.
        assertEquals(false, task.execute(Utils.getAdan() + "1024.mp3", "abochaichaa").get());
        // A failed download must leave no file under the target name.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "AdhanMuslim/abochaichaa.mp3").exists());
    }

    @Test
    public void aDownloadCancelledFromItsNotificationLeavesTheDownloadManager() {
        AdanDownloader screen = Robolectric.buildActivity(AdanDownloader.class).setup().get();
        ListView list = screen.findViewById(R.id.listView_downloader);
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        sound(screen, Utils.getAdan() + "1330868.mp3");
        Robolectric.buildActivity(AudioPlayer.class, intent).setup().get().findViewById(R.id.btn_player_download).performClick();
        DownloadManager downloads = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());

        Application app = RuntimeEnvironment.getApplication();
        // The notification click arrives as a broadcast, and whatever handles it starts
        // CancelDownloader, which the app's next started activity shows.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent cancel = shadowOf(app).getNextStartedActivity();
        assertEquals(CancelDownloader.class.getName(), cancel.getComponent().getClassName());
        Robolectric.buildActivity(CancelDownloader.class, cancel).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, shadowOf(downloads).getRequestCount());
        // After the confirmation the queued request is gone and the stored download id reads -1.
        assertEquals(-1, Prefs.getPrefLong("Download_ID"));
    }

    @Test
    public void offlineAnAdhanNotDownloadedAsksToEnableTheInternet() {
        AdanDownloader screen = Robolectric.buildActivity(AdanDownloader.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Nulling the info for both mobile and wifi leaves the manager with no network of either
        // type.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        ((ListView) screen.findViewById(R.id.listView_downloader)).performItemClick(null, 0, 0);

        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(screen.getString(R.string.enable_internet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
