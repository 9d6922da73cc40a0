/*
 * Loads one mushaf page image into a view, showing a copy cached on external storage first and
 * then a fresh download. onPreExecute shows the waiting layout. doInBackground publishes progress
 * at once, so onProgressUpdate decodes and shows the cached file on the UI thread while the
 * background thread fetches the page PNG. onPostExecute shows and caches any downloaded bitmap; if
 * no image could be shown, it swaps the waiting layout for the enable-internet message. The bitmap
 * field is written by both the background and the UI steps.
 */
package azan.prayer.time.finland.coran.reader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import azan.prayer.time.finland.RootApplication;
import azan.prayer.time.finland.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class LoadImageQuran extends AsyncTask<Void, Void, Bitmap> {
    /**
     * Cache folder under the external storage root; for page 12 the cached file is
     * <root>/.Quran/1/12, with no extension.
     */
    public static final String DIR = ".Quran" + File.separator + "1";
    String imgurl = "";
    private String imagename;
    private AdjustableImageView imview;
    public String path = null;
    public String folder_path = null;
    public RelativeLayout reLayot;
    private Bitmap bitmap;
    private String imageUrl;
    public TextView tv_enable_internet;

    public LoadImageQuran(AdjustableImageView imview, RelativeLayout reLayot, TextView tv_enable_internet, int page) {
        this.imagename = "" + page;
        imgurl = Utils.getMushaf("hafs");
        // Download address without extension; doInBackground appends ".png", so page 12 fetches
        // the getMushaf prefix followed by "12.png".
        imageUrl = imgurl + imagename;
        this.imview = imview;
        this.reLayot = reLayot;
        folder_path = Environment.getExternalStorageDirectory().toString() + File.separator + DIR + File.separator;
        path = folder_path + imagename;
        this.tv_enable_internet = tv_enable_internet;
    }

    /**
     * Decodes the cached page file and returns null when the file is absent or cannot be decoded,
     * so callers need only one null check.
     */
    public Bitmap checkifImageExists() {

        File imgFile = new File(path);
        if (!imgFile.exists()) {
            return null;
        } else {

            Bitmap bitmap = null;
            if (path != null) {
                bitmap = BitmapFactory.decodeFile(path);
            }

            if (bitmap == null || bitmap.equals("")) {
                return null;
            }
            return bitmap;
        }
    }


    protected void onPreExecute() {
        reLayot.setVisibility(View.VISIBLE);
        tv_enable_internet.setVisibility(View.GONE);
    }

    protected Bitmap doInBackground(Void... params) {
        // Runs before the download so the cached page, if any, appears at once instead of after
        // the network round trip.
        publishProgress();
        try (InputStream input = new URL(imageUrl + ".png").openConnection().getInputStream()) {
            bitmap = BitmapFactory.decodeStream(input);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        // A missing cache leaves the waiting layout visible, which onPostExecute later checks to
        // decide whether to show the enable-internet message.
        bitmap = checkifImageExists();
        if (bitmap != null) {
            if (imview != null) {
                reLayot.setVisibility(View.GONE);
                imview.setColorFilter(Color.rgb(63, 0, 82), PorterDuff.Mode.OVERLAY);
                imview.setImageBitmap(bitmap);
                setImageBitmap(bitmap, imview);
            }
        }

    }

    protected void onPostExecute(Bitmap result) {
        if (result != null) bitmap = result; // onProgressUpdate may have reset the field after the download
        if (bitmap != null) {
            if (imview != null && result != null) {
                reLayot.setVisibility(View.GONE);
                imview.setColorFilter(Color.rgb(63, 0, 82), PorterDuff.Mode.OVERLAY);
                imview.setImageBitmap(bitmap);
                setImageBitmap(bitmap, imview);
            }
        }

        // Only a fresh download is written back, overwriting the cached copy; a cache hit followed
        // by a failed download leaves the file untouched.
        if (this.bitmap != null && result != null) {
            SaveImage();
        }
        if (result == null || !Utils.isOnline(RootApplication.instance())) {
            // If the cached page was already shown, the layout is gone and the message stays
            // hidden; it appears only when no image reached the view.
            if (reLayot.getVisibility() != View.GONE) {
                reLayot.setVisibility(View.GONE);
                tv_enable_internet.setVisibility(View.VISIBLE);
            }
        }


    }

    private void setImageBitmap(Bitmap mbitmap, ImageView imv) {
        int iv_w = imv.getWidth();
        int bm_w = mbitmap.getWidth();
        int bm_h = mbitmap.getHeight();
    }

    /**
     * Writes the bitmap field as JPEG at quality 50 to the page path, creating the cache folder
     * first; callers must make sure the field is non-null. Write errors are printed and swallowed,
     * and the stream is closed in finally.
     */
    public void SaveImage() {

        File mediaStorageDir = new File(folder_path);
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        FileOutputStream fos = null;
        System.out.println("==>" + path);
        try {
            fos = new FileOutputStream(path);
            System.out.println("x==>" + path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Shifts every pixel's hue, saturation and value by the given offsets and returns a new
     * ARGB_8888 bitmap, leaving the source unchanged.
     */
    private Bitmap updateHSV(Bitmap src, float h, float s, float v) {
        int bmpw = src.getWidth(), bmph = src.getHeight();
        Bitmap bmpout = null;
        int count = bmph * bmpw;
        // position runs row by row across both loops, so the pixel at row jj, column ii is index
        // jj*bmpw+ii.
        int position = 0;
        int stride = bmpw;
        int[] pixels = new int[count];
        int[] coloredPixels = new int[count];
        // it really means "color" because it's not just hue.
        float[] hsv = new float[3];
        int ii, jj;
        // get pixel array from source
        src.getPixels(pixels, 0, stride, 0, 0, bmpw, bmph);
        // iterates through the rows
        for (jj = 0; jj < bmph; jj++) {
            // iterates through the columns
            for (ii = 0; ii < bmpw; ii++) {
                // Convert one single pixel's ARGB to HSV
                // Load ARGB of the pixel
                Color.colorToHSV(pixels[position++], hsv);
                // hsv[0] means Hue. range is [0,360]
                hsv[0] += h;
                // Hue is clamped, not wrapped: 350 plus an offset of 20 gives 370, which is stored
                // as 360.
                if (hsv[0] < 0f) {
                    hsv[0] = 0f;
                } else if (hsv[0] > 360f) {
                    hsv[0] = 360f;
                }
                // hsv[1] means Saturation. range is [0,1]
                hsv[1] += s;
                if (hsv[1] < 0f) {
                    hsv[1] = 0f;
                } else if (hsv[1] > 1f) {
                    hsv[1] = 1f;
                }
                // hsv[2] means Value. range is [0,1]
                hsv[2] += v;
                if (hsv[2] < 0f) {
                    hsv[2] = 0f;
                } else if (hsv[2] > 1f) {
                    hsv[2] = 1f;
                }
                // Convert back to ARGB and store the result
                coloredPixels[position - 1] = Color.HSVToColor(hsv);
            }
        }
        // get bitmap from pixel array
        bmpout = Bitmap.createBitmap(coloredPixels, bmpw, bmph, Bitmap.Config.ARGB_8888);
        return bmpout;
    }
}
