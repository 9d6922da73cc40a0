/*
 * Shows one dikr as a page with three text views. newInstance copies the page number and three
 * strings from the map into the argument bundle, and the getters read them back. The texts
 * therefore come from arguments that Android keeps when it recreates the fragment. onCreateView
 * inflates slide_dikr and fills each view through ArabicUtilities.setTextArabicAdikr.
 */
package azan.prayer.time.finland.adkar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.utils.arabic.ArabicUtilities;

import java.util.Map;

public class ScreenSlidePageFragment extends Fragment {

    /**
     * Factory method for this fragment class. Constructs a new fragment for the given page number.
     */
    public static ScreenSlidePageFragment newInstance(int page, Map<String, String> dikr) {
    	ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
        Bundle args = new Bundle();
        args.putInt("position", page);
        // The keys must match those written by DikarActivity.putData; a missing key stores null.
        args.putString("dikr_ar", dikr.get("dikr_ar"));
        args.putString("dikr_trans", dikr.get("dikr_trans"));
        args.putString("dikr_eng", dikr.get("dikr_eng"));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The fragment's page number, which is set to the "position" argument.
     */
    public int getPosition(){
        // getArguments is null for a fragment not built through newInstance, so each getter relies
        // on that factory.
        return getArguments().getInt("position");
    }
    public String getDikrAR(){
        return getArguments().getString("dikr_ar");
    }
    public String getDikrTrans(){
        return getArguments().getString("dikr_trans");
    }
    public String getDikrEng(){
        return getArguments().getString("dikr_eng");
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the pager adds the returned view to its container itself.
        View rootView = inflater.inflate(R.layout.slide_dikr, container, false);

        TextView txt_ar = (TextView) rootView.findViewById(R.id.tv_adkar_ar);
		// Uses the inflater's context, which is available here without depending on the host
		// activity.
		ArabicUtilities.setTextArabicAdikr(inflater.getContext(),txt_ar,getDikrAR());
        TextView txt_trans = (TextView) rootView.findViewById(R.id.tv_adkar_trans);
		ArabicUtilities.setTextArabicAdikr(inflater.getContext(),txt_trans,getDikrTrans());
        TextView txt_eng = (TextView) rootView.findViewById(R.id.tv_adkar_eng);
		ArabicUtilities.setTextArabicAdikr(inflater.getContext(),txt_eng,getDikrEng());
        
        return rootView;
    }
}
