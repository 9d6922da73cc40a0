/* Stand-in for Google Maps' SupportMapFragment (not served by any reachable registry): draws nothing; getMapAsync
   posts onMapReady on the main thread with this fragment's GoogleMap, if the fragment is attached by then. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return; // not attached (or gone): no map to give
                if (map == null) {
                    // the factory works once a map exists, as with the real one
                    BitmapDescriptorFactory.init(getActivity().getApplication().getResources());
                    map = new GoogleMap();
                }
                callback.onMapReady(map);
            }
        });
    }
}
