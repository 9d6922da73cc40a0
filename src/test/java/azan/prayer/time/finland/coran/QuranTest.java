/*
 * Drives the Quran screens against a local WebReplacement server whose base URL is stored as the
 * media URL preference, so reciter links and downloads go to it. Tests move from the reciters list
 * into ListPlayerActivity to play and skip suras, download a sura into the QuranAdhanMuslim folder
 * on external storage and play it from DownloadListActivity, and check a failed download, deletion
 * and cancellation from the notification. Each MediaPlayer made is kept in player, and each source
 * is registered with ShadowMediaPlayer before it is played so it can be prepared.
 */
package azan.prayer.time.finland.coran;

import static android.os.Looper.getMainLooper;
import static azan.prayer.time.finland.TestWait.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.utils.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import replacement.WebReplacement;

@RunWith(RobolectricTestRunner.class)
public class QuranTest {
    private WebReplacement server;
    private String base;
    private MediaPlayer player; // the last one made
    /**
     * Downloads are expected in this folder; tests read and write it directly.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "QuranAdhanMuslim");

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, so base is read from it afterwards.
        server = WebReplacement.start(0);
        base = server.trust();
        Prefs.setPrefStringId(R.string.media_url_key, base);
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
        // Downloads write to external storage, which needs this permission granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void media(String source) {
        // One second of media with no preparation delay; the 0:00:01 duration shown later comes
        // from this length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private void assertPlays(String source) {
        // Idling runs the main-thread prepare and start steps before the player is checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(DataSource.toDataSource(source), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
    }

    private ListPlayerActivity reciter1() {
        // Reciter 1 is opened directly with the extras the reciters list would pass.
        Intent intent = new Intent().putExtra("id", "1").putExtra("name_eng", "Mishary Rashid Alafasy")
                .putExtra("name_ar", "مشاري راشد العفاسي").putExtra("link", base + "/quran/1/");
        return Robolectric.buildActivity(ListPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void recitersListAndListening() {
        CoranRecitersList reciters = Robolectric.buildActivity(CoranRecitersList.class).setup().get();
        ListView lv = reciters.findViewById(R.id.list_reciter);
        // The list holds five reciters, the first being Abdul Basit.
        assertEquals(5, lv.getAdapter().getCount());
        TextView name = lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_name_reciter_eng);
        assertEquals("Abdul Basit Abdul Samad", name.getText().toString());

        shadowOf(lv).performItemClick(0);
        Intent intent = shadowOf(reciters).getNextStartedActivity();
        // The first list item is expected to lead to reciter 2's folder on the server.
        String link = base + "/quran/2/";
        media(link + "001.mp3");
        media(link + "002.mp3");
        ListPlayerActivity activity = Robolectric.buildActivity(ListPlayerActivity.class, intent).setup().get();
        ListView suras = activity.findViewById(R.id.list_player);
        // One row per sura, 114 in all.
        assertEquals(114, suras.getAdapter().getCount());

        activity.findViewById(R.id.btn_play).performClick();
        assertPlays(link + "001.mp3");
        activity.findViewById(R.id.btn_ff).performClick();
        assertPlays(link + "002.mp3");
        // Fast forward plays sura 2 and moves the list's check to row 1.
        assertEquals(1, suras.getCheckedItemPosition());
    }

    @Test
    public void downloadedSuraIsListedAndPlays() throws Exception {
        media(base + "/quran/1/002.mp3");
        ListPlayerActivity activity = reciter1();
        // Row 1 is sura 2, Al-Baqarah, checked by name after the download.
        shadowOf((ListView) activity.findViewById(R.id.list_player)).performItemClick(1);
        activity.findViewById(R.id.btn_player_download).performClick();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // A progress notification is shown while downloading; waitFor returns once it is gone.
        assertEquals(1, shadowOf(nm).size());
        waitFor(() -> shadowOf(nm).size() == 0);
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        // The saved file must match the server's silence.mp3 byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(WebReplacement.files, "silence.mp3").toPath()), Files.readAllBytes(files[0].toPath()));

        DownloadListActivity downloaded = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
        ListView lv = downloaded.findViewById(R.id.list_player);
        assertEquals(1, lv.getAdapter().getCount());
        TextView surat = lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_surat);
        assertTrue(surat.getText().toString().startsWith("Al-Baqarah"));
        media(files[0].getAbsolutePath());
        shadowOf(lv).performItemClick(0);
        downloaded.findViewById(R.id.btn_play).performClick();
        assertPlays(files[0].getAbsolutePath());
        assertEquals("0:00:01", ((TextView) downloaded.findViewById(R.id.tv_player_duration)).getText().toString());
    }

    @Test
    public void aFailedDownloadReportsFailure() throws Exception {
        folder.mkdirs();
        // Stopping the server before the task runs makes every request fail.
        server.stop(); // the media host can't be reached
        DownloadTask task = new DownloadTask(RuntimeEnvironment.getApplication(), 10000, "Al-Fatihah");
        // The arguments are the sura's URL and the name to save it under.
        task.execute(base + "/quran/1/001.mp3", "quran.001.1.0");
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        // A download that cannot reach the host must finish with FALSE.
        assertEquals(Boolean.FALSE, task.get());
    }

    @Test
    public void theDownloadedListSkipsOtherFilesAndDeletingTheSuraPlayingStopsIt() throws Exception {
        folder.mkdirs();
        // The name follows the same quran.001.1.0 pattern the download task is given.
        File sura = new File(folder, "quran.001.1.0.mp3");
        Files.copy(new File(WebReplacement.files, "silence.mp3").toPath(), sura.toPath());
        // A file that is not a sura must be left out of the list.
        new File(folder, "notes.txt").createNewFile();
        media(sura.getAbsolutePath());
        DownloadListActivity downloaded = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
        ListView lv = downloaded.findViewById(R.id.list_player);
        assertEquals(1, lv.getAdapter().getCount());
        shadowOf(lv).performItemClick(0);
        View play = downloaded.findViewById(R.id.btn_play), delete = downloaded.findViewById(R.id.btn_player_delet);
        play.performClick();
        assertPlays(sura.getAbsolutePath());

        delete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(sura.exists());
        // END means the player playing that sura was released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(View.INVISIBLE, delete.getVisibility()); // nothing is selected to delete
    }

    @Test
    public void cancelInTheNotificationStopsTheDownload() {
        List<Runnable> background = new ArrayList<>();
        // Background tasks are collected instead of run, so the cancel is in place before any
        // download work starts.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        media(base + "/quran/1/001.mp3");
        ListPlayerActivity activity = reciter1();
        activity.findViewById(R.id.btn_play).performClick();
        activity.findViewById(R.id.btn_player_download).performClick();

        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        // The download notification's intent opens CancelDownloader, whose confirm dialog cancels
        // the download.
        Robolectric.buildActivity(CancelDownloader.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Running the held download only after the cancel must leave no file and no notification.
        background.get(0).run();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, folder.listFiles().length);
        assertEquals(0, shadowOf(nm).size());
    }
}
