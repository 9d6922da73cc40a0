/*
 * Backs an audio chooser list in which each row shows a title and a play/stop icon. Tapping the
 * row or its icon plays the raw resource named at the same index in the files array, and tapping
 * the playing row again stops it. The public fields play_position and select_position are shared
 * between getView and the click listeners, and every click calls notifyDataSetChanged so that all
 * rows redraw from them. titles and files are parallel arrays, and getCount uses the titles
 * length.
 */
package azan.prayer.time.finland.ui.adapters;

import android.content.Context;
import android.media.AudioManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.utils.AudioHelper;

public class AudioAdapter extends BaseAdapter {
    Context ctx;
    LayoutInflater lInflater;
    String[] data;
    String[] fils;
    private MyTag holder;
    /**
     * -1 means nothing is playing or selected. Playback can stop while the selection stays.
     */
    public int play_position = -1;
    public int select_position = -1;
    public AudioHelper audio;
    TextView okButton;

    public AudioAdapter(Context context, String[] titles, String[] files, TextView btnOk) {
        ctx = context;
        data = titles;
        fils = files;
        lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        okButton = btnOk;
    }

    /**
     * Returns -1 until a row has been tapped.
     */
    public int getSelectedItem() {
        return select_position;

    }

    @Override
    public int getCount() {
        return data.length;
    }

    // элемент по позиции
    @Override
    public Object getItem(int position) {
        return data[position];
    }

    // id по позиции
    @Override
    public long getItemId(int position) {
        return position;
    }

    // пункт списка
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View v = view;
        // A new row is inflated only when there is no recycled view. Recycled rows reuse the
        // holder that is stored in their tag.
        if (view == null) {
            holder = new MyTag();
            v = lInflater.inflate(R.layout.liste_audio_items, null);
            holder.tv_title = (TextView) v.findViewById(R.id.singleitem_text);
            holder.btn_audio = (ImageView) v.findViewById(R.id.btn_audio);
            v.setTag(holder);
        } else {
            holder = (MyTag) v.getTag();
        }
        holder.tv_title.setText(data[position]);
        // The icon and background are reset on every bind so that a recycled row does not keep
        // another position's playing or selected state.
        holder.btn_audio.setImageResource(R.drawable.play_gray);
        v.setBackgroundResource(R.drawable.item_list_clicked);
        if (position == play_position) {
            holder.btn_audio.setImageResource(R.drawable.stop_gray);
        }

        if (position == select_position) {
            v.setBackgroundResource(R.color.item_list_selected);
        }

        // New listeners are made on every bind so that each one captures the row's current
        // position.
        holder.btn_audio.setOnClickListener(new MyOnClickListener(position));

        v.setOnClickListener(new MyOnClickListener(position));

        return v;
    }

    private class MyTag {


        TextView tv_title;
        ImageView btn_audio;
    }

    private class MyOnClickListener implements View.OnClickListener {

        private int position;

        public MyOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            // Any current playback is cancelled first, so at most one clip plays at a time.
            if (audio != null)
                audio.cancel();
            if (play_position != position) {
                play_position = position;
                select_position = position;
                String path = "android.resource://" + ctx.getPackageName() + "/raw/" + fils[position];
                audio = new AudioHelper(ctx, AudioManager.STREAM_MUSIC, "", 9);
                audio.setUriString(path, "from_app");
                audio.play();
            } else {
                // A second tap on the playing row stops it, but select_position is kept, so the
                // row stays highlighted and can still be confirmed.
                play_position = -1;
            }
            // The OK button is revealed after the first tap on any row.
            okButton.setVisibility(View.VISIBLE);

            notifyDataSetChanged();

        }
    }

}
