/*
 * Shows the 604 Mushaf pages in a ViewPager whose position p holds page 604 − p, so position 0 is
 * page 604 and position 603 is page 1. Two overlay lists jump to a page: a sura index whose rows
 * map to a "page" field in the parsed JSON, and a plain list of pages 1 to 604. Every jump
 * converts a page number to a pager position with PAGES − page, and back with the same formula.
 * mObject is a static handle to the live activity, set in onCreate and cleared in onDestroy.
 */
package azan.prayer.time.finland.coran.reader;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.ui.settings.activities.FragmentActivityLocale;
import azan.prayer.time.finland.utils.ParceJson;
import azan.prayer.time.finland.utils.Prefs;

import org.json.JSONArray;

// The Mushaf's pages, right to left as in the book (position 0 is the last page), with an index of the suras,
// a list of the pages and a bookmark ("mark_page", 1-based)
public class MainMushaf extends FragmentActivityLocale implements AdapterView.OnItemClickListener {

    public static MainMushaf mObject;
    private static final int PAGES = 604;

    private ViewPager mPager;
    private View controls;
    private ListView lv_sourats, lv_pages;
    private QoranReaderPagesAdapter pagesAdapter;
    private JSONArray sourats;

    /**
     * The Context argument is not used; the value comes straight from Prefs.
     */
    public static int getPerInt(Context ctx, String key) {
        return Prefs.getPrefInt(key);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_mushaf);
        mObject = this;
        // the pages are cached on external storage
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);

        controls = findViewById(R.id.mushaf_controls);
        ParceJson json = new ParceJson(this);
        // The entries of the "en" array must line up with the rows of getArrayList, because
        // onItemClick reads the page by the clicked row index.
        sourats = json.StringToJsonObject("data").optJSONArray("en");
        lv_sourats = (ListView) findViewById(R.id.list_sourats);
        lv_sourats.setAdapter(new QoranReaderAdapter(this, json.getArrayList()));
        lv_sourats.setOnItemClickListener(this);

        int[] pages = new int[PAGES];
        for (int i = 0; i < PAGES; i++)
            pages[i] = i + 1;
        pagesAdapter = new QoranReaderPagesAdapter(this, pages);
        lv_pages = (ListView) findViewById(R.id.list_pages);
        lv_pages.setAdapter(pagesAdapter);
        lv_pages.setOnItemClickListener(this);

        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The page number is derived from the position, so the fragment state pager builds
                // each page on demand.
                return PlaceholderFragment.newInstance(PAGES - position);
            }

            @Override
            public int getCount() {
                return PAGES;
            }
        });
        // Math.max(1, …) sends an unset or zero bookmark to page 1 (position 603). A bookmark of
        // 50 gives position 554.
        mPager.setCurrentItem(PAGES - Math.max(1, getPerInt(this, "mark_page")));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A page-list row at position 9 is page 10, which is pager position 594. onImageClick then
        // toggles the controls and hides both lists.
        mPager.setCurrentItem(PAGES - (parent == lv_sourats ? sourats.optJSONObject(position).optInt("page", 1) : position + 1));
        onImageClick();
    }

    // A tap on the page shows or hides the controls
    public void onImageClick() {
        controls.setVisibility(controls.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        lv_sourats.setVisibility(View.GONE);
        lv_pages.setVisibility(View.GONE);
    }

    public void onSourats(View v) {
        lv_pages.setVisibility(View.GONE);
        lv_sourats.setVisibility(lv_sourats.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public void onPages(View v) {
        lv_sourats.setVisibility(View.GONE);
        lv_pages.setVisibility(lv_pages.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        // Row index is page − 1, which is 603 − position.
        lv_pages.setSelection(PAGES - 1 - mPager.getCurrentItem());
    }

    public void onBookmark(View v) {
        // The page number is stored, not the pager position, so a bookmark on position 554 saves
        // 50.
        Prefs.setPrefInt("mark_page", PAGES - mPager.getCurrentItem());
        pagesAdapter.notifyDataSetChanged();
        // The page view is looked up by a tag equal to its page number; if it is not found, no
        // marker is shown.
        View page = mPager.findViewWithTag(PAGES - mPager.getCurrentItem());
        View marker = page == null ? null : page.findViewById(R.id.quran_marker);
        if (marker != null)
            marker.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static handle is cleared only if it still points here, so a newer instance that has
        // already set it keeps it.
        if (mObject == this)
            mObject = null;
    }
}
