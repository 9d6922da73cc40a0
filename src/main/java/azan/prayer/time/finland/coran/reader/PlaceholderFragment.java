/*
 * Builds the view for one mushaf page, with the page number carried in the fragment arguments. The
 * view shows the page image loaded by LoadImageQuran and shows a bookmark marker when the page
 * matches the saved "mark_page" preference. Image taps are forwarded to MainMushaf. Each call to
 * onCreateView starts a new load task.
 */
package azan.prayer.time.finland.coran.reader;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.utils.arabic.ArabicUtilities;

public class PlaceholderFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Android re-creates fragments through this empty constructor, which is why the page number is
     * passed in the arguments rather than as a constructor parameter.
     */
    public PlaceholderFragment() {
    }

    public static PlaceholderFragment newInstance(int sectionNumber) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        AdjustableImageView img = (AdjustableImageView) rootView.findViewById(R.id.adjustableImageView);
        ImageView quran_marker = (ImageView) rootView.findViewById(R.id.quran_marker);
        RelativeLayout reLayot = (RelativeLayout) rootView.findViewById(R.id.RelativeLayout_img);
        TextView tv_load_fragment = (TextView) rootView.findViewById(R.id.tv_wait_fragment);
        ArabicUtilities.setTextArabicCenterID(rootView.getContext(), tv_load_fragment, R.string.please_wait);

        TextView tv_enable_internet = (TextView) rootView.findViewById(R.id.fragment_mushaf_enable_internet);
        ArabicUtilities.setTextArabicCenterID(rootView.getContext(), tv_enable_internet, R.string.enable_internet);

        // The marker starts hidden so that only the bookmarked page shows it.
        quran_marker.setVisibility(View.INVISIBLE);
        int page = getArguments().getInt(ARG_SECTION_NUMBER);
        rootView.setTag(page); // MainMushaf finds the shown page's marker by it
        if (page == MainMushaf.getPerInt(getContext(), "mark_page")) {
            quran_marker.setVisibility(View.VISIBLE);
        }
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mObject is a static reference that may not be set yet, so taps are ignored until
                // it is.
                if (MainMushaf.mObject != null) {
                    MainMushaf.mObject.onImageClick();

                }
            }
        });
        // The task gets this page's image view, waiting layout and offline message; it starts
        // immediately and updates these views when it finishes.
        LoadImageQuran load = new LoadImageQuran(img, reLayot, tv_enable_internet, getArguments().getInt(
                ARG_SECTION_NUMBER));
        load.execute();


        return rootView;
    }
}
