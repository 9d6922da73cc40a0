/*
 * Shows the day rows built by CalendarActivity in a RecyclerView and opens a detail dialog when a
 * row is tapped. Each row is a HashMap keyed by the public constants. onBindViewHolder delegates
 * to MyViewHolder.display, which stores the bound map in Currentitem, alternates row backgrounds
 * and highlights the row whose day number equals today's day of month. The click listener,
 * attached once per holder, reads Currentitem at tap time, so the dialog reflects whichever row
 * that reused view currently shows.
 */
package azan.prayer.time.finland.calendar;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import azan.prayer.time.finland.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.MyViewHolder> {

    /**
     * Map keys shared with CalendarActivity.putData; a key that does not match makes get return
     * null, and the matching text view then shows nothing.
     */
    public static final String
            DAYS = "DAYS",
            HIJRI = "HIJRI",
            FAJR = "FAJR",
            SHOROQ = "SHOROQ",
            DUHR = "DUHR",
            ASR = "ASR",
            MAGHRIB = "MAGHRIB",
            ICHA = "ICHA",
            DATE = "DATE",
            DATE_HIJRI = "DATE_HIJRI";

    /**
     * Source of resources for colours and drawables and the owner of the detail dialogs; the
     * activity passes itself.
     */
    private Context context;
    private ArrayList<HashMap<String, String>> days;

    public CalendarAdapter(Context context, ArrayList<HashMap<String, String>> days) {
        this.context = context;
        this.days = days;
    }

    @Override
    public int getItemCount() {
        // One row per map in the list, which is one per day of the built month.
        return days.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false because RecyclerView adds the row view to the parent
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_calendar, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.display(position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Replaced on every bind; the click listener reads it because the same holder is reused
         * for different positions.
         */
        HashMap<String, String> Currentitem;

        private final LinearLayout Calendar_layout;
        private final TextView
                Days,
                Hijri,
                Fajr,
                Shoroq,
                Duhr,
                Asr,
                Maghrib,
                Icha;

        public MyViewHolder(View rowView) {
            super(rowView);

            Calendar_layout = rowView.findViewById(R.id.calendar_layout);
            Days = rowView.findViewById(R.id.days);
            Hijri = rowView.findViewById(R.id.hijri);
            Fajr = rowView.findViewById(R.id.fajr);
            Shoroq = rowView.findViewById(R.id.shoroq);
            Duhr = rowView.findViewById(R.id.duhr);
            Asr = rowView.findViewById(R.id.asr);
            Maghrib = rowView.findViewById(R.id.maghrib);
            Icha = rowView.findViewById(R.id.icha);

            // Created once per holder rather than per bind, which is why it reads Currentitem
            // instead of capturing a position.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(context, R.style.PauseDialog);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.calendar_custom_dialog);
                    // Stretches the dialog to the full screen width while its height follows the
                    // content.
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    int day_of_month = Integer.parseInt(Currentitem.get(DAYS));

                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.DAY_OF_MONTH, day_of_month);

                    TextView
                            date = dialog.findViewById(R.id.milad_date),
                            h_date = dialog.findViewById(R.id.hijri_date),
                            time_fajr = dialog.findViewById(R.id.calendar_time_fajr),
                            time_shoroq = dialog.findViewById(R.id.calendar_time_shoroq),
                            time_duhr = dialog.findViewById(R.id.calendar_time_duhr),
                            time_asr = dialog.findViewById(R.id.calendar_time_asr),
                            time_maghrib = dialog.findViewById(R.id.calendar_time_maghrib),
                            time_icha = dialog.findViewById(R.id.calendar_time_icha);

                    // The dialog texts come straight from the bound map; nothing is recomputed
                    // here.
                    date.setText(Currentitem.get(DATE));
                    h_date.setText(Currentitem.get(DATE_HIJRI));

                    time_fajr.setText(Currentitem.get(FAJR));
                    time_shoroq.setText(Currentitem.get(SHOROQ));
                    time_duhr.setText(Currentitem.get(DUHR));
                    time_asr.setText(Currentitem.get(ASR));
                    time_maghrib.setText(Currentitem.get(MAGHRIB));
                    time_icha.setText(Currentitem.get(ICHA));

                    LinearLayout main = dialog.findViewById(R.id.dialog_main_layout);
                    // Tapping anywhere on the dialog's main layout cancels it.
                    main.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });

                    dialog.show();
                }
            });

        }
        public void display(int position){
            HashMap<String, String> item = days.get(position);
            Currentitem = item;

            // Even positions, starting with day 1 at position 0, get calendar_odd_color and odd
            // positions get calendar_even_color, which gives alternating stripes.
            if (position % 2 == 0)
                Calendar_layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.calendar_odd_color));
            else
                Calendar_layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.calendar_even_color));

            Calendar cal = Calendar.getInstance();
            // Only the day of month is compared, not the month or year: on the 14th, the row whose
            // DAYS parses to 14 is highlighted.
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int date = Integer.parseInt(item.get(DAYS));

            // Both branches set all eight colours, because a reused holder may still carry the
            // highlight from its previous row.
            if (day == date) {
                Days.setTextColor(context.getResources().getColor(R.color.calendar_today));
                Hijri.setTextColor(context.getResources().getColor(R.color.calendar_today));
                Fajr.setTextColor(context.getResources().getColor(R.color.calendar_today));
                Shoroq.setTextColor(context.getResources().getColor(R.color.calendar_today));
                Duhr.setTextColor(context.getResources().getColor(R.color.calendar_today));
                Asr.setTextColor(context.getResources().getColor(R.color.calendar_today));
                Maghrib.setTextColor(context.getResources().getColor(R.color.calendar_today));
                Icha.setTextColor(context.getResources().getColor(R.color.calendar_today));
            }
            else {
                Days.setTextColor(context.getResources().getColor(R.color.calendar_prayer_time_text_color));
                Hijri.setTextColor(context.getResources().getColor(R.color.calendar_prayer_time_text_color));
                Fajr.setTextColor(context.getResources().getColor(R.color.calendar_prayer_time_text_color));
                Shoroq.setTextColor(context.getResources().getColor(R.color.calendar_prayer_time_text_color));
                Duhr.setTextColor(context.getResources().getColor(R.color.calendar_prayer_time_text_color));
                Asr.setTextColor(context.getResources().getColor(R.color.calendar_prayer_time_text_color));
                Maghrib.setTextColor(context.getResources().getColor(R.color.calendar_prayer_time_text_color));
                Icha.setTextColor(context.getResources().getColor(R.color.calendar_prayer_time_text_color));
            }

            // Each text is read from the map by its key constant after the colours are set.
            Days.setText(item.get(DAYS));
            Hijri.setText(item.get(HIJRI));
            Fajr.setText(item.get(FAJR));
            Shoroq.setText(item.get(SHOROQ));
            Duhr.setText(item.get(DUHR));
            Asr.setText(item.get(ASR));
            Maghrib.setText(item.get(MAGHRIB));
            Icha.setText(item.get(ICHA));
        }

    }

}
