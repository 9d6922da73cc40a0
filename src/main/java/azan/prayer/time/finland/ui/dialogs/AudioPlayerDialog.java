/*
 * Plays a local audio file in a dialog opened from another dialog, with play/pause, rewind,
 * fast-forward, a seek bar and elapsed/total time labels. The constructor builds a MediaPlayer,
 * prepares it asynchronously and shows the dialog itself. All controls stay disabled until
 * onPrepared enables them and starts playback. While audio plays, a Handler reposts a runnable
 * every second to refresh the seek bar and elapsed time. OK hands the path to the registered
 * listener, and every close path goes through closeDialog, which stops the ticks, releases the
 * player and dismisses.
 */
package azan.prayer.time.finland.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.RootApplication;
import azan.prayer.time.finland.ui.adapters.SingleChoiceAdapter;
import azan.prayer.time.finland.utils.AudioHelper;
import azan.prayer.time.finland.utils.Prefs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AudioPlayerDialog extends Dialog implements
		android.view.View.OnClickListener {

	View view = null;
	private ListView lv;
	SingleChoiceAdapter adapter;
	private List<String> data=new ArrayList<String>();
	Dialog parentDialog;
	private TextView mTitle;
	Activity activity;
	OnClickButtonListener listener=null;
	private TextView tv_current_position,tv_duration;
	private SeekBar seekBar;
	AudioHelper audio;
	private String path="";
	private String url="";
	private MediaPlayer mediaPlayer;
	public AudioPlayerDialog(Dialog dialog,String title,String path) {
		super(dialog.getContext());
		RootApplication.refreshLang();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_audio_player);
		// Must be set before initBtn(), which reads this dialog's context for the back button
		// label.
		this.parentDialog=dialog;
		this.path=path;
		initBtn();
		// Comes after initBtn() because setTitle writes into mTitle, which initBtn looks up.
		setTitle(title);

		
		tv_current_position=(TextView)findViewById(R.id.tv_player_current);
		tv_duration=(TextView)findViewById(R.id.tv_player_duration);
		seekBar=(SeekBar)findViewById(R.id.seekBar);
		
		// Both the secondary progress and buffer_pourcentage are set to 100, so the whole file
		// counts as buffered and seeking is allowed across its full length.
		seekBar.setSecondaryProgress(100);
		seekBar.setEnabled(false);
		buffer_pourcentage=100;
		
		seekBar.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event){
				SeekBar sb=(SeekBar)v;
				// Progress runs from 0 to 100, so one step is duration/100 ms; for example, a
				// 180000 ms track has 1800 ms per step, and progress 50 seeks to 90000 ms.
				// Returning false lets the SeekBar still handle the touch itself.
				int time=(mediaPlayer.getDuration()/100)*sb.getProgress();
				int bufferedTime=(mediaPlayer.getDuration()/100)*buffer_pourcentage;
				if(time<bufferedTime){
					mediaPlayer.seekTo(time);
				}
				return false;
			}
		});
		
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			public void onCompletion(MediaPlayer mPlayer){
				btn_play.setImageResource(R.drawable.player_start);
			}});

		
		path_file=new File(this.path);
		// url is only filled in when the file exists; otherwise it keeps its initial value.
		if(path_file.exists())
			url=path_file.getAbsolutePath();

		try{
	    	Uri myUri = Uri.parse(url);
	    	mediaPlayer.setDataSource(this.parentDialog.getContext(), myUri);
	    	// prepareAsync returns at once; playback starts later from onPrepared below, not here.
	    	mediaPlayer.prepareAsync();
		}catch(IOException e){
			e.printStackTrace();
		}
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
				@Override
				public void onPrepared(MediaPlayer mp){
					btn_play.setEnabled(true);
					btn_rew.setEnabled(true);
					btn_ff.setEnabled(true);
					seekBar.setEnabled(true);
					tv_duration.setText(getMillToMS(mp.getDuration()));
					playAudio();
			}});

		btn_play=(ImageButton)findViewById(R.id.btn_player_start);
		btn_play.setEnabled(false);
		btn_play.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if(mediaPlayer!=null){
					if(!mediaPlayer.isPlaying()){
						playAudio();
					}else{
						pauseAudio();
					}
				}
			}});
		btn_rew=(ImageButton)findViewById(R.id.btn_player_rew);
		btn_rew.setEnabled(false);
		btn_rew.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				rewAudio();
			}});
		btn_ff=(ImageButton)findViewById(R.id.btn_player_ff);
		btn_ff.setEnabled(false);
		btn_ff.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				ffAudio();
			}});

		// The dialog shows itself, so callers only construct it.
		show();
	}
	ImageButton btn_play,btn_rew,btn_ff;
	private final Handler handler=new Handler();
	/**
	 * Each run calls updateSeekProgress, which reposts this runnable while playing, forming a
	 * one-second refresh loop.
	 */
	private final Runnable r=new Runnable(){
		public void run(){
			updateSeekProgress();
		}};
	private File path_file;

	int buffer_pourcentage=0;
	
	public void setOnClickButtonListener(OnClickButtonListener listen) {
		this.listener = listen;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		closeDialog();
	}

	public void initBtn() {
		setCancelable(false);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);
		view =getWindow().getDecorView();
		view.setBackgroundResource(android.R.color.transparent);
		mTitle = (TextView) findViewById(R.id.dialog_title);
		
		TextView cancel=(TextView)findViewById(R.id.CancleButton);
		// Relabels the cancel button as "back" using the parent dialog's resources.
		cancel.setText(parentDialog.getContext().getResources().getString(R.string.back));
		cancel.setOnClickListener(this);
		TextView ok=(TextView)findViewById(R.id.OkButton);
		ok.setOnClickListener(this);
		
		
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.CancleButton ){
			closeDialog();
		}
		if(id==R.id.OkButton ){
			okClick();
		}
	}
	

	public void okClick(){
		// A listener must be registered through setOnClickButtonListener before OK is pressed.
		listener.OnOkClick(this.path);
		closeDialog();
	}
	
	public void closeDialog(){
		// Pending ticks are removed before release so that the runnable never queries a released
		// player.
		handler.removeCallbacks(r);
		if(this.mediaPlayer!=null){
			if(this.mediaPlayer.isPlaying())
				this.mediaPlayer.stop();
			this.mediaPlayer.release();
		}
		this.dismiss();
	}

	
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		this.mTitle.setText(title);
	}
    @Override
	public void setTitle(int title_resId) {
		super.setTitle(title_resId);
		this.mTitle.setText(parentDialog.getContext().getResources().getString(title_resId));
	}
    
    public static interface OnClickButtonListener {
        void OnOkClick(String filePlaylist);
    }
    /**
     * Minutes wrap at 60 and hours are dropped; for example, 125000 ms gives 5 seconds and 2
     * minutes, so "2:05", with digits formatted in the locale stored in preferences.
     */
    public String getMillToMS(int millis){
		int seconds = (millis/1000) % 60;
		int minutes = (millis/(1000*60)) % 60;
        return String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)), "%d:%02d", minutes, seconds);
    }
	
    
    
	private void playAudio(){
		if(this.mediaPlayer!=null){
			this.mediaPlayer.start();
		}
		// Starts the refresh loop, which keeps going only while the player reports that it is
		// playing.
		updateSeekProgress();
		btn_play.setImageResource(R.drawable.player_pause);
	}
	
	private void pauseAudio(){
		if(this.mediaPlayer!=null){
			this.mediaPlayer.pause();
		}
		btn_play.setImageResource(R.drawable.player_start);
	}
	private void rewAudio(){
		if(mediaPlayer!=null){
			int seekTime=5000;
			int newPosition=mediaPlayer.getCurrentPosition()-seekTime;
			// Near the start the step shrinks to 1 second: at 3000 ms the new position is 2000 ms.
			// At 500 ms it would be -500, so the check below skips the seek.
			if(mediaPlayer.getCurrentPosition()<seekTime){
				seekTime=1000;
				newPosition=mediaPlayer.getCurrentPosition()-seekTime;
			}
			int percent_now=(newPosition*100/mediaPlayer.getDuration());
			int steps=(mediaPlayer.getDuration()/100);
			int buffer_time=steps*buffer_pourcentage;
			if(newPosition>=0){
				mediaPlayer.seekTo(newPosition);
				seekBar.setProgress(percent_now);
			}
			updateSeekProgress();
		}
	}
	private void ffAudio(){
		if(mediaPlayer!=null){
			int seekTime=5000;
			int newPosition=mediaPlayer.getCurrentPosition()+seekTime;
			int percent_now=(newPosition*100/mediaPlayer.getDuration());
			int steps=(mediaPlayer.getDuration()/100);
			int buffer_time=steps*buffer_pourcentage;
			// The seek only happens if the target stays under the buffered limit, which is
			// duration/100*100: with 180050 ms that limit is 180000, so jumping from 176000 to
			// 181000 is ignored.
			if(newPosition<buffer_time){
				mediaPlayer.seekTo(newPosition);
				seekBar.setProgress(percent_now);
			}
		    updateSeekProgress();
		}
	}
	private void updateSeekProgress(){
		if(mediaPlayer!=null){
			tv_current_position.setText(getMillToMS(mediaPlayer.getCurrentPosition()));
			// Casting to float before dividing keeps the fraction; integer division would give 0
			// until the end of the track.
			seekBar.setProgress((int)(((float)mediaPlayer.getCurrentPosition()/mediaPlayer.getDuration())*100));
			// Because the repost depends on isPlaying, pausing or reaching the end stops the loop
			// by itself.
			if(mediaPlayer.isPlaying()){
				handler.postDelayed(r,1000);
			}
		}
	}
}
