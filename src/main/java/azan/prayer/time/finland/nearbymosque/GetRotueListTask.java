package azan.prayer.time.finland.nearbymosque;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Fetches the route from one point to another in the background (mode 1 driving, 2 walking) and hands it to the
 * listener on the main thread: the points, or null if there is no route.
 * */
public class GetRotueListTask extends AsyncTask<Void, Void, List<LatLng>> {

	private final LatLng fromPosition, toPosition;
	private final int mode;
	private final GMapV2Direction.DirecitonReceivedListener mListener;
	private final GMapV2Direction md = new GMapV2Direction();

	public GetRotueListTask(Context context, LatLng fromPosition, LatLng toPosition, int mode,
			GMapV2Direction.DirecitonReceivedListener listener) {
		this.fromPosition = fromPosition;
		this.toPosition = toPosition;
		this.mode = mode;
		this.mListener = listener;
	}

	@Override
	protected List<LatLng> doInBackground(Void... params) {
		return md.getDirection(fromPosition, toPosition, mode);
	}

	@Override
	protected void onPostExecute(List<LatLng> result) {
		mListener.OnDirectionListReceived(result, md.getTabDistance());
	}
}
