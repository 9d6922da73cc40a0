/*
 * Lists the sura audio files saved in the QuranAdhanMuslim folder on external storage and plays
 * them one at a time with a single MediaPlayer. buildData scans the folder and turns each accepted
 * file name into a row holding reciter names from the database and sura titles from ParceJson. The
 * static ListSuratDownAdapter.select_pos marks the selected row and is shared by the adapter and
 * this activity. itemChoice starts an asynchronous load through initPlayer, and onPrepared starts
 * playback, posts an ongoing notification and clears first_click. onCompletion then applies the
 * repeat mode, and stopPlay releases the player, drops pending callbacks and cancels the
 * notification before a new load or a delete.
 */
package azan.prayer.time.finland.coran;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.RootApplication;
import azan.prayer.time.finland.ui.settings.activities.ActivityLocale;
import azan.prayer.time.finland.utils.ParceJson;
import azan.prayer.time.finland.utils.Prefs;
import azan.prayer.time.finland.utils.arabic.ArabicUtilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DownloadListActivity extends ActivityLocale
        implements AdapterView.OnItemClickListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener,
        SeekBar.OnSeekBarChangeListener, AudioManager.OnAudioFocusChangeListener {

    HashMap<String, String> map;
    /**
     * Rows built by buildData, each keyed qari_en, qari_ar, surat_en, surat_ar and file; adapter
     * positions and select_pos index this list.
     */
    ArrayList<Map<String, String>> listitem;
    Context ctx;

    /**
     * True from a row's selection until its player reaches onPrepared; while set, onAudioPlay
     * loads instead of toggling, onCompletion does nothing and the reload runnable keeps retrying.
     */
    boolean first_click = true;

    private ProgressBar progBar;
    private TextView tv_current_position, tv_duration, tv_player_titre;
    private ListView lv_player;
    private ListSuratDownAdapter adapter;
    SeekBar seekBar;
    ProgressBar progressBar = null;
    TextView textv = null;
    ImageButton btn_rew = null;
    ImageButton btn_play = null;
    ImageButton btn_ff = null;
    ImageButton btn_repeat = null;

    private int buffer_pourcentage = 0;

    private MediaPlayer mediaPlayer;
    private AudioManager mAudioManager;

    /**
     * Repeat modes that onRepeat cycles through; onCreate starts in PLAYNEXT regardless of the
     * field initializer.
     */
    private static final int NOREPEAT = 0;
    private static final int REPEAT = 1;
    private static final int PLAYNEXT = 2;

    private int repeat_audio = NOREPEAT;
    /**
     * Reciter rows from the database, looked up by their "id" key when naming each file's reciter.
     */
    private ArrayList<Map<String, String>> gridlist;

    private PendingIntent contentIntent;
    private Notification notification;
    private ImageButton btn_delet;
    /**
     * File name passed in the launching intent; buildData selects the row whose file name equals
     * it.
     */
    private String file_extra = "";

    private final Handler handler = new Handler();

    /**
     * Posted by updateSeekProgress to refresh the position display once a second.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateSeekProgress();
        }
    };

    private static final int RELOADTIME = 30000;

    /**
     * While the selected row has still not been prepared, restarts its load every RELOADTIME (30
     * s) and reschedules itself; once onPrepared clears first_click the next run does nothing, and
     * stopPlay removes it.
     */
    private final Runnable reload = new Runnable() {
        public void run() {
            if (first_click) {
                initPlayer(getFileList(ListSuratDownAdapter.select_pos));
                handler.postDelayed(reload, RELOADTIME);
            }
        }
    };

    private NotificationManager nm = null;
    String idln;
    /**
     * The same id is used to post and to cancel, so each new track replaces the single ongoing
     * notification.
     */
    private int ID_Notify = 1010;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloaded_list);

        ctx = this;
        repeat_audio = PLAYNEXT;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
            file_extra = bundle.getString("file_extra");
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Focus losses later reach onAudioFocusChange, which pauses playback.
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        btn_rew = (ImageButton) findViewById(R.id.btn_rew);
        btn_play = (ImageButton) findViewById(R.id.btn_play);
        btn_ff = (ImageButton) findViewById(R.id.btn_ff);
        btn_repeat = (ImageButton) findViewById(R.id.btn_player_repeat);
        btn_delet = (ImageButton) findViewById(R.id.btn_player_delet);
        btn_delet.setVisibility(View.INVISIBLE);
        tv_current_position = (TextView) findViewById(R.id.tv_player_current);
        tv_duration = (TextView) findViewById(R.id.tv_player_duration);
        tv_player_titre = (TextView) findViewById(R.id.tv_player_titre);
        lv_player = (ListView) findViewById(R.id.list_player);
        tv_player_titre.setText("");

        progBar = (ProgressBar) findViewById(R.id.progressBar2);
        progBar.setVisibility(View.INVISIBLE);

        // Loaded before buildData, which reads it for every file.
        gridlist = RootApplication.DB.getCoran();

        buildData();

        adapter = new ListSuratDownAdapter(DownloadListActivity.this, listitem);
        lv_player.setAdapter(adapter);

        // select_pos is static, so it may be left from an earlier screen or set by buildData from
        // file_extra; a selected row enables deletion.
        if (ListSuratDownAdapter.select_pos >= 0)
            btn_delet.setVisibility(View.VISIBLE);

        seekBar = (SeekBar) findViewById(R.id.seekbar);
        // A 0–100 scale, so progress is a percentage in updateSeekProgress, onBufferingUpdate and
        // onStopTrackingTouch.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(this);

        lv_player.setOnItemClickListener(this);

    }

    public void buildData() {

        listitem = new ArrayList<Map<String, String>>();
        File surats_downloaded_file = new File(Environment.getExternalStorageDirectory(), "/QuranAdhanMuslim");
        if (!surats_downloaded_file.exists()) {
            surats_downloaded_file.mkdirs();
        }

        ParceJson json = new ParceJson(this);
        // listFiles returns null when the path is not a readable directory, leaving the list
        // empty.
        if (surats_downloaded_file.listFiles() == null)
            return;

        String qari_en, qari_ar, surat_en, surat_ar;

        // j counts only accepted files, so it equals the row's index in listitem and can be stored
        // as select_pos.
        int j = 0;
        String nameFile = "";
        for (File file : surats_downloaded_file.listFiles()) {
            nameFile = file.getName();
            if (nameFile.contains("temp_coran"))
                continue;

            // The third and fourth dot-separated parts of the name are the reciter id and the surah index
            String[] file_parsed = nameFile.split("[.]");
            // Example: "x.y.7.12.mp3" splits into x, y, 7, 12 and mp3, giving reciter 7 and sura
            // index 12, kept only if the ParceJson list has more than 12 entries. The digit limits
            // keep parseInt within int range.
            if (file_parsed.length < 4 || !file_parsed[2].matches("\\d{1,9}") || !file_parsed[3].matches("\\d{1,3}")
                    || Integer.parseInt(file_parsed[3]) >= json.getArrayList().size())
                continue; // not a sura saved by the player
            int reciter_id = Integer.parseInt(file_parsed[2]);
            int sura_index = Integer.parseInt(file_parsed[3]);
            if (nameFile.equals(file_extra))
                ListSuratDownAdapter.select_pos = j;

            HashMap<String, String> map = null;
            // Linear search that breaks on the matching reciter id, leaving map on that row;
            // without a match map holds the last row examined.
            for (int i = 0; i < gridlist.size(); i++) {
                map = (HashMap<String, String>) gridlist.get(i);
                String id = map.get("id");
                if (id.equals(String.valueOf(reciter_id)))
                    break;
            }

            qari_en = map.get("name_eng");
            qari_ar = map.get("name_ar");

            // Safe index, since the filter above already checked it against the list size.
            map = (HashMap<String, String>) json.getArrayList().get(sura_index);
            surat_en = map.get("titre_en");
            surat_ar = map.get("titre_ar");

            listitem.add(putData(qari_en, qari_ar, surat_en, surat_ar, file.getAbsolutePath()));
            j++;
        }

    }

    private static HashMap<String, String> putData(String qari_en, String qari_ar, String surat_en, String surat_ar, String file) {
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("qari_en", qari_en);
        item.put("qari_ar", qari_ar);
        item.put("surat_en", surat_en);
        item.put("surat_ar", surat_ar);
        item.put("file", file);
        return item;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only selects the row: the highlight is redrawn, the title shown and current playback
     * stopped, with first_click reset so the play button then loads the row. Clicking the selected
     * row again changes nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        btn_delet.setVisibility(View.VISIBLE);

        if (ListSuratDownAdapter.select_pos != position) {

            ListSuratDownAdapter.select_pos = position;
            adapter.notifyDataSetChanged();

            first_click = true;
            HashMap<String, String> map = (HashMap<String, String>) listitem.get(position);
            ArabicUtilities.setTextArabicCenter(ctx, tv_player_titre, map.get("surat_en") + " - " + map.get("surat_ar"));
            stopPlay();

        }
    }

    /**
     * Ignores positions outside listitem, including -1. Moving to a new row resets first_click;
     * when the row is already prepared, only the scroll runs.
     */
    public void itemChoice(int position) {

        if (position >= 0 && position < listitem.size()) {

            if (ListSuratDownAdapter.select_pos != position) {

                ListSuratDownAdapter.select_pos = position;
                adapter.notifyDataSetChanged();
                first_click = true;

            }

            if (first_click) {
                HashMap<String, String> map = (HashMap<String, String>) listitem.get(position);
                ArabicUtilities.setTextArabicCenter(ctx, tv_player_titre, map.get("surat_en") + " - " + map.get("surat_ar"));
                initPlayer(map.get("file"));
                // Retry in case preparation never completes.
                handler.postDelayed(reload, RELOADTIME);
            }

            timerDelayRunForScroll(0);
        }

    }

    /**
     * Scrolls the list to the selected row after the given delay; any failure of the scroll is
     * ignored.
     */
    public void timerDelayRunForScroll(long time) {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    lv_player.smoothScrollToPosition(ListSuratDownAdapter.select_pos);
                } catch (Exception ex) {

                }

            }
        }, time);
    }

    /**
     * Shows a "No Internet connection" message with a single cancel button.
     */
    public void dialogInternet() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message = "No Internet connection";
        message += " <br>" + ArabicUtilities.reshape("");
        builder.setMessage(Html.fromHtml(message));

        builder.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();

    }

    /**
     * Confirms deletion of the selected file. On Ok, playback is stopped and the player released
     * before the file is deleted, then the list and adapter are rebuilt from the folder.
     */
    public void dialogdeleteFile() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message = "Do you really want to delete this file?";
        message += " <br>" + ArabicUtilities.reshape("");
        builder.setMessage(Html.fromHtml(message));

        builder.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });


        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                stopPlay();
                String file_path = getFileList(ListSuratDownAdapter.select_pos);
                File file = new File(file_path);
                file.delete();

                // -1 means no selection; the delete button is hidden because onDelete would read
                // listitem at this position.
                ListSuratDownAdapter.select_pos = -1;
                listitem.clear();
                buildData();
                adapter = new ListSuratDownAdapter(ctx, listitem);
                lv_player.setAdapter(adapter);
                btn_delet.setVisibility(View.INVISIBLE);

            }
        });

        builder.create().show();
    }

    /**
     * position must be a valid index into listitem; -1 makes ArrayList.get throw.
     */
    public String getFileList(int position) {
        return listitem.get(position).get("file");
    }

    /**
     * Reschedules itself only while playing, so the one-second chain ends on pause or completion
     * and playAudio restarts it. Example: at 30000 of 120000 ms the bar shows 25.
     */
    private void updateSeekProgress() {
        if (mediaPlayer != null)
            if (mediaPlayer.isPlaying()) {
                handler.postDelayed(progressRunnable, 1000);

                tv_current_position.setText(getMillToMS(mediaPlayer.getCurrentPosition()));
                seekBar.setProgress((int) (((float) mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration()) * 100));
            }

    }

    /**
     * Releases any previous player first, then shows the spinner until onPrepared or a load
     * failure hides it.
     */
    public void initPlayer(String track_url) {

        if (mediaPlayer != null)
            stopPlay();

        mediaPlayer = new MediaPlayer();

        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        btn_play.setImageResource(R.drawable.player_pause);

        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);

        progBar.setVisibility(View.VISIBLE);

        loadMediaPlayer(track_url);

    }

    /**
     * Preparation runs asynchronously, so the result arrives in onPrepared. On IOException the
     * half-built player is released and the controls are reset to idle.
     */
    public void loadMediaPlayer(String track_url) {
        Uri myUri = Uri.parse(track_url);

        try {
            mediaPlayer.setDataSource(ctx, myUri);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            btn_play.setImageResource(R.drawable.player_start);
            progBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clearing first_click here marks the row as loaded, which stops reload retries and lets
     * onCompletion act.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        btn_play.setEnabled(true);

        tv_duration.setText(getMillToMS(mp.getDuration()));

        progBar.setVisibility(View.INVISIBLE);
        playAudio();
        first_click = false;
    }

    /**
     * Buffer percent is shown as the seek bar's secondary progress, matching its 0–100 scale.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        seekBar.setSecondaryProgress(percent);
        buffer_pourcentage = percent;

    }

    /**
     * MediaPlayer also calls onCompletion after an error when no error listener is set; the
     * first_click guard skips the repeat logic for a track that was never prepared.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (first_click)
            return;

        btn_play.setImageResource(R.drawable.player_start);
        tv_current_position.setText(getMillToMS(mediaPlayer.getDuration()));
        seekBar.setProgress(100);

        switch (repeat_audio) {
            case REPEAT:
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
                btn_play.setImageResource(R.drawable.player_pause);
                break;

            // goNext does nothing after the last row, so playback simply stops there.
            case PLAYNEXT:
                goNext();
                break;
            case NOREPEAT:
                break;
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * At the first row the previous button does nothing.
     */
    public void onAudioPrev(View v) {
        int position = ListSuratDownAdapter.select_pos;
        --position;
        if (position >= 0)
            itemChoice(position);
    }

    /**
     * Loads when nothing has been prepared yet, otherwise toggles between play and pause.
     */
    public void onAudioPlay(View v) {
        if (mediaPlayer == null || first_click)
            itemChoice(ListSuratDownAdapter.select_pos);
        else if (!mediaPlayer.isPlaying())
            playAudio();
        else
            pauseAudio();

    }

    public void onAudioNext(View v) {
        goNext();
    }

    public void goNext() {
        int position = ListSuratDownAdapter.select_pos;

        ++position;
        if (position < listitem.size())
            itemChoice(position);

    }

    /**
     * Each start reposts the notification and restarts the progress updates.
     */
    public void playAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.start();

            createNotification();
        }

        btn_play.setImageResource(R.drawable.player_pause);
        updateSeekProgress();
    }

    /**
     * Order matters: pause, then release and null the player, then remove both posted runnables so
     * neither touches a released player.
     */
    public void stopPlay() {
        pauseAudio();
        releaseAudio();
        btn_play.setImageResource(R.drawable.player_start);
        progBar.setVisibility(View.INVISIBLE);

        handler.removeCallbacks(progressRunnable);
        handler.removeCallbacks(reload);

        cancelNotification();

    }

    /**
     * Any exception from pausing is shown as a toast instead of propagating.
     */
    public void pauseAudio() {
        try {
            if (mediaPlayer != null)
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    btn_play.setImageResource(R.drawable.player_start);

                }
        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Nulling the field is what the other methods check to see that no player exists.
     */
    private void releaseAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }

    /**
     * Example: 3725000 ms gives secondes 3725 % 60 = 5, minutes 62 % 60 = 2 and heurs 1, formatted
     * as "1:02:05"; hours wrap at 24.
     */
    public String getMillToMS(int mili) {

        int secondes = (mili / 1000) % 60;
        int minutes = (mili / (60 * 1000)) % 60;
        int heurs = (mili / (60 * 60 * 1000)) % 24;
        return String.format(new Locale("fr"), "%d:%02d:%02d", heurs, minutes, secondes);

    }

    /**
     * Stops playback, removes callbacks and the notification, and returns audio focus.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        stopPlay();
        mAudioManager.abandonAudioFocus(this);
        first_click = false;

    }

    /**
     * Divides by 100 before multiplying, so the target is rounded down: a 123456 ms track at 50
     * gives 1234 * 50 = 61700 ms. At the maximum the label shows the full duration.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mediaPlayer == null)
            return;

        int totalDuration = mediaPlayer.getDuration();
        int currentPosition = totalDuration / 100 * seekBar.getProgress();

        mediaPlayer.seekTo(currentPosition);
        seekBar.setProgress((int) (((float) currentPosition / mediaPlayer.getDuration()) * 100));
        tv_current_position.setText(getMillToMS(mediaPlayer.getCurrentPosition()));
        if (seekBar.getProgress() == seekBar.getMax())
            tv_current_position.setText(getMillToMS(mediaPlayer.getDuration()));
    }

    /**
     * Cycles NOREPEAT to REPEAT to PLAYNEXT and back to NOREPEAT, updating the button icon to
     * match the new mode.
     */
    public void onRepeat(View v) {
        switch (repeat_audio) {
            case NOREPEAT:
                btn_repeat.setImageResource(R.drawable.player_repeat);
                repeat_audio = REPEAT;

                break;

            case REPEAT:
                btn_repeat.setImageResource(R.drawable.player_repeat_next);
                repeat_audio = PLAYNEXT;

                break;
            case PLAYNEXT:
                btn_repeat.setImageResource(R.drawable.player_no_repeat);
                repeat_audio = NOREPEAT;

                break;
            default:
                break;
        }

    }

    /**
     * Asks for confirmation only when the selected file still exists on disk.
     */
    public void onDelete(View v) {

        String file_path = getFileList(ListSuratDownAdapter.select_pos);
        File file = new File(file_path);
        if (file.exists())
            dialogdeleteFile();
    }

    /**
     * Audio focus loss codes are negative and gains positive, so any kind of loss pauses;
     * regaining focus does not resume.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange <= 0) {
            pauseAudio();
        }
    }

    /**
     * Builds an ongoing notification for the selected row whose tap reopens this activity. The
     * custom view shows Arabic names when the saved language contains "ar", English otherwise, and
     * replaces the builder's content view after build.
     */
    public void createNotification() {
        RootApplication.refreshLang();
        HashMap<String, String> map = (HashMap<String, String>) listitem.get(ListSuratDownAdapter.select_pos);
        String surat_ar, surat_eng, qari_ar, qari_eng;
        surat_ar = map.get("surat_ar");
        surat_eng = map.get("surat_en");
        qari_ar = map.get("qari_ar");
        qari_eng = map.get("qari_en");

        Intent notificationIntent = new Intent(this, DownloadListActivity.class);

        contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        if (nm == null)
            nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.logo_coran);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(contentIntent);
        builder.setOngoing(true);
        builder.setPriority(Notification.PRIORITY_MAX);

        notification = builder.build();

        String perf_lang = Prefs.getPrefString("perf_lang");
        RemoteViews collapsedView = new RemoteViews(getPackageName(), R.layout.notification_coran);
        if (perf_lang.contains("ar")) {
            collapsedView.setTextViewText(R.id.tv_reciter, ArabicUtilities.reshapeSentence(qari_ar));
            collapsedView.setTextViewText(R.id.tv_surat, ArabicUtilities.reshapeSentence(surat_ar));
        } else {
            collapsedView.setTextViewText(R.id.tv_reciter, ArabicUtilities.reshapeSentence(qari_eng));
            collapsedView.setTextViewText(R.id.tv_surat, ArabicUtilities.reshapeSentence(surat_eng));
        }

        notification.contentView = collapsedView;
        nm.notify(ID_Notify, notification);
    }

    /**
     * Gets the manager on demand, since this can run before any notification was created.
     */
    public void cancelNotification() {
        if (nm == null)
            nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(ID_Notify);
    }

}
