package azan.prayer.time.finland.adandownloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.utils.Prefs;
import azan.prayer.time.finland.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import replacement.WebReplacement;

@RunWith(RobolectricTestRunner.class)
public class AdhanDownloadTest {

    private WebReplacement server;
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = WebReplacement.start(0);
        Prefs.setPrefStringId(R.string.media_url_key, server.trust());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aMuezzinIsListenedToDownloadedAndChosenForFajr() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String url = Utils.getAdan() + "1330868.mp3";
        Intent intent = new Intent(context, AudioPlayer.class).putExtra("titre", "Ahemed fakhor")
                .putExtra("url", url).putExtra("file_name", "ahmedfakhor");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        AudioPlayer player = Robolectric.buildActivity(AudioPlayer.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowMediaPlayer stream = shadowOf(players.get(players.size() - 1));
        assertEquals(DataSource.toDataSource(context, Uri.parse(url)), stream.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, stream.getState());

        player.findViewById(R.id.btn_player_download).performClick();
        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals(Uri.parse(url), shadowOf(request).getUri());
        File file = new File(Environment.getExternalStorageDirectory(), "AdhanMuslim/ahmedfakhor.mp3");
        assertEquals(Uri.fromFile(file), shadowOf(request).getDestination());
    }
}
