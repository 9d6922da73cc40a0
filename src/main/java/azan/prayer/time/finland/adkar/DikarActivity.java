/*
 * Shows the adkar of one category as swipeable pages. The category id from the intent picks the
 * title from a resource array and feeds the RootApplication.DB.getAdkars query. Each cursor row
 * becomes a map of three reshaped strings handed to ScreenSlidePagerAdapter. NUM_PAGES, taken from
 * the row count, drives the "current/total" counter and hides the left or right button on the
 * first or last page, while the buttons move the pager one step.
 */
package azan.prayer.time.finland.adkar;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.RootApplication;
import azan.prayer.time.finland.ui.settings.activities.FragmentActivityLocale;
import azan.prayer.time.finland.utils.arabic.ArabicUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DikarActivity extends FragmentActivityLocale {
    /**
     * The number of pages to show.
     */
    private int NUM_PAGES = 1;
    /**
     * Stays "0" when the intent carries no extras, and is then used as-is for the database query.
     */
    String id_catg = "0";
    String titre_catg = "";
    TextView txt_num;
    /**
     * The pager widget, which handles animation and allows swiping horizontally to access previous
     * and next adkar.
     */
    private ViewPager mPager;
    private ImageButton btn_left;
    private ImageButton btn_right;
    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private PagerAdapter mPagerAdapter;

    private ArrayList<Map<String, String>> adkars;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RootApplication.refreshLang();
        setContentView(R.layout.dikr);

        String[] title_categories = getResources().getStringArray(R.array.adkar_cat_name);

        if (getIntent().getExtras() != null){
            id_catg = getIntent().getExtras().getString("id_cat");
            // Title comes from resources so it follows the current language
            titre_catg = title_categories[Integer.parseInt(id_catg)-1];
        }
        TextView textzeker = (TextView) findViewById(R.id.tv_dikr_cat);
        ArabicUtilities.setTextArabicAdikr(DikarActivity.this,textzeker,titre_catg);
        Cursor c = RootApplication.DB.getAdkars(id_catg);
        ArrayList<String> adkars_ar = new ArrayList<String>();
        adkars = new ArrayList<Map<String, String>>();
        String dikr, trans, eng;
        // When the category has no rows, moveToFirst is false, the loop is skipped and adkars
        // stays empty.
        if (c.moveToFirst()) {
            do {
                dikr = c.getString(c.getColumnIndex("dikr"));
                trans = c.getString(c.getColumnIndex("trans"));
                eng = c.getString(c.getColumnIndex("eng"));
                adkars.add(putData(dikr, trans, eng));
            } while (c.moveToNext());
        }

        // Read before close; it equals the number of maps added to adkars.
        NUM_PAGES = c.getCount();
        c.close();
        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), adkars);
        mPager.setAdapter(mPagerAdapter);
        mPager.setPageTransformer(true, new DepthPageTransformer());
        txt_num =(TextView) findViewById(R.id.tv_adkar_num);
        // Shown 1-based: with 12 rows, item 0 shows "1/12".
        txt_num.setText(Integer.toString(mPager.getCurrentItem()+1)+"/"+NUM_PAGES);
        btn_left = (ImageButton)findViewById(R.id.adkar_go_l);
        btn_right = (ImageButton)findViewById(R.id.adkar_go_r);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Reads getCurrentItem rather than the position argument, and repeats the edge
                // checks done once below for the starting page.
                if(mPager.getCurrentItem() == 0)
                    btn_left.setVisibility(View.INVISIBLE);
                else
                    btn_left.setVisibility(View.VISIBLE);
                if(mPager.getCurrentItem() == NUM_PAGES-1)
                    btn_right.setVisibility(View.INVISIBLE);
                else
                    btn_right.setVisibility(View.VISIBLE);
                txt_num.setText(Integer.toString(mPager.getCurrentItem()+1)+"/"+NUM_PAGES);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // The listener reacts only to later page changes, so the starting page's buttons are set
        // here; with a single page both buttons are hidden.
        if(mPager.getCurrentItem() == 0)
            btn_left.setVisibility(View.INVISIBLE);
        else
            btn_left.setVisibility(View.VISIBLE);
        if(mPager.getCurrentItem() == NUM_PAGES-1)
            btn_right.setVisibility(View.INVISIBLE);
        else
            btn_right.setVisibility(View.VISIBLE);
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Keeps the index within 0 to NUM_PAGES-1, so taps at either end do nothing.
                if(mPager.getCurrentItem() < NUM_PAGES-1 )
                {
                    mPager.setCurrentItem(mPager.getCurrentItem()+1);
                }
            }
        });
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if(mPager.getCurrentItem() > 0)
                {
                    mPager.setCurrentItem(mPager.getCurrentItem()-1);
                }
            }
        });
    }

    /**
     * All three texts, including transliteration and English, go through reshapeSentence; the keys
     * must match the ones ScreenSlidePageFragment.newInstance reads.
     */
    private HashMap<String, String> putData(String dikr, String trans, String eng) {
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("dikr_ar", ArabicUtilities.reshapeSentence(dikr));
        item.put("dikr_trans", ArabicUtilities.reshapeSentence(trans));
        item.put( "dikr_eng", ArabicUtilities.reshapeSentence(eng));
        return item;
    }
    /**
     * position is the page's offset from the centre: -1 is one page to the left, 0 centred, 1 one
     * page to the right.
     */
    @SuppressLint("NewApi")
    public class DepthPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.75f;

        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 0) { // [-1,0]
                // Use the default slide transition when moving to the left page
                view.setAlpha(1);
                // Resets any scale or offset left from when this view was on the right side, since
                // views are reused while swiping.
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);

            } else if (position <= 1) { // (0,1]
                // Fade the page out.
                view.setAlpha(1 - position);

                // Counteract the default slide transition
                view.setTranslationX(pageWidth * -position);

                // Scale the page down (between MIN_SCALE and 1)
                float scaleFactor = MIN_SCALE
                        + (1 - MIN_SCALE) * (1 - Math.abs(position));
                // For example, position 0.5 gives scale 0.75 + 0.25 × 0.5 = 0.875, alpha 0.5 and a
                // shift of half the page width back over the centre, so the page shrinks in place.
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }
    /**
     * Shrinks and fades both neighbours, with scale never below MIN_SCALE and alpha tied to scale.
     */
    @SuppressLint("NewApi")
    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.85f;
        private static final float MIN_ALPHA = 0.5f;

        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // For example, position 0.1 gives scale max(0.85, 0.9) = 0.9, and margins of 5% of
                // the height and 5% of the width.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                if (position < 0) {
                    // Pushes a left page rightward and a right page leftward by the width margin
                    // less half the height margin, drawing both toward the centre.
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                // Alpha maps scale from MIN_SCALE to 1 onto 0.5 to 1; scale 0.9 gives 0.5 + (0.05
                // / 0.15) × 0.5 ≈ 0.67.
                view.setScaleY(scaleFactor);

                // Fade the page relative to its size.
                view.setAlpha(MIN_ALPHA +
                        (scaleFactor - MIN_SCALE) /
                                (1 - MIN_SCALE) * (1 - MIN_ALPHA));

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }

    }
}
