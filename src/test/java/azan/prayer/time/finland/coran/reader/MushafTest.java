/*
 * Checks the Quran page reader against a local web server that serves the page images. Before each
 * test builds the reader activity, the server is started on any free port and the media URL
 * preference is pointed at it. The tests then check which page the pager shows after the reader
 * opens, after a swipe, and after a pick from the page or sura index. page() reads the shown page
 * number from the pager fragment's arguments, shown() waits for the image to load, and swipe()
 * fakes a finger gesture. The bookmark test stops the server partway through, so the last reopen
 * can only use the page already kept on the card.
 */
package azan.prayer.time.finland.coran.reader;

import static android.os.Looper.getMainLooper;
import static azan.prayer.time.finland.TestWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.utils.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import replacement.WebReplacement;

@RunWith(RobolectricTestRunner.class)
public class MushafTest {
    private WebReplacement server;
    private MainMushaf mushaf;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, so tests never clash on a fixed one.
        server = WebReplacement.start(0);
        // This must come before buildActivity, so the address is already stored when the new
        // activity starts asking for images.
        Prefs.setPrefStringId(R.string.media_url_key, server.trust());
        mushaf = Robolectric.buildActivity(MainMushaf.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The page the pager shows */
    private int page() {
        // The page number comes from the "section_number" argument of whichever fragment currently
        // sits in the pager container, not from any visible text.
        return mushaf.getFragmentManager().findFragmentById(R.id.pager).getArguments().getInt("section_number");
    }

    /** Waits until the page's image is shown */
    private ImageView shown() throws InterruptedException {
        ImageView image = mushaf.findViewById(R.id.adjustableImageView);
        // The image arrives from the server asynchronously, so this polls until the view has a
        // drawable instead of reading it straight away.
        waitFor(() -> image.getDrawable() != null);
        return image;
    }

    /** A finger put on the page and lifted dx pixels to the right */
    private void swipe(float dx) {
        View pager = mushaf.findViewById(R.id.pager);
        // The gesture is centred on the pager: it starts dx/2 left of the middle and ends dx/2
        // right of it. For a width of 480 and dx 200, it runs from x 140 to x 340.
        float x = pager.getWidth() / 2f - dx / 2, y = pager.getHeight() / 2f;
        // Both events share this down time, and the UP event comes 100 ms later with no MOVE
        // between them, so the pager must treat the pair alone as a fling.
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
        // Running the main looper's posted work lets the page change settle before the caller
        // reads page().
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void opensOnPageOneWithTheServedImage() throws Exception {
        assertEquals(1, page());
        ImageView image = shown();
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Only the dimensions are compared: the decoded bitmap must match the served PNG's width
        // and height, not its pixels.
        BufferedImage served = ImageIO.read(new File(WebReplacement.files, "page.png"));
        assertEquals(served.getWidth(), shown.getWidth());
        assertEquals(served.getHeight(), shown.getHeight());
        assertEquals(View.GONE, mushaf.findViewById(R.id.RelativeLayout_img).getVisibility());
    }

    @Test
    public void oneSwipeOnThePageTurnsOnePage() {
        mushaf.findViewById(R.id.btn_mushaf_pages).performClick();
        // Index rows are zero-based, so row 9 is page 10, which is what the next steps start from.
        shadowOf((ListView) mushaf.findViewById(R.id.list_pages)).performItemClick(9);
        shadowOf(getMainLooper()).idle();
        swipe(200); // to the right: the next page, as in the book
        assertEquals(11, page());
        swipe(-200);
        assertEquals(10, page());
    }

    @Test
    public void theIndexMovesToTheSurasFirstPage() {
        mushaf.findViewById(R.id.btn_mushaf_sourats).performClick();
        ListView sourats = mushaf.findViewById(R.id.list_sourats);
        assertEquals(View.VISIBLE, sourats.getVisibility());
        shadowOf(sourats).performItemClick(2); // Al-Imran; sura 2 starts on page 2 = its row + 1, which would hide a mix-up
        // Row 2 of the sura list lands on page 50, the first page of that sura.
        assertEquals(50, page());
        // Choosing from the index also hides the control bar.
        assertEquals(View.GONE, mushaf.findViewById(R.id.mushaf_controls).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start: decoding the kept page reads FileDescriptor.fd
    public void aBookmarkedPageIsStoredMarkedAndReopensFromTheCardOffline() throws Exception {
        mushaf.findViewById(R.id.btn_mushaf_pages).performClick();
        ListView pages = mushaf.findViewById(R.id.list_pages);
        shadowOf(pages).performItemClick(9);
        assertEquals(10, page());
        mushaf.findViewById(R.id.btn_mushaf_bookmark).performClick();
        // The bookmark is persisted under the "mark_page" key, not only shown.
        assertEquals(10, MainMushaf.getPerInt(mushaf, "mark_page"));
        assertEquals(View.VISIBLE, mushaf.findViewById(R.id.quran_marker).getVisibility());
        // The marker shows on row 9, the bookmarked page 10, and row 0 shows it hidden, so the
        // marker depends on the row.
        assertEquals(View.VISIBLE, pages.getAdapter().getView(9, null, pages).findViewById(R.id.page_marker).getVisibility());
        assertEquals(View.GONE, pages.getAdapter().getView(0, null, pages).findViewById(R.id.page_marker).getVisibility());

        // the page shown was kept on the card: offline, the reader reopens on it from there
        File kept = new File(Environment.getExternalStorageDirectory(), LoadImageQuran.DIR + "/10");
        // The page is written to the card asynchronously, and stopping the server before it exists
        // would leave nothing to reopen.
        waitFor(kept::exists);
        server.stop();
        // A fresh activity is built with the server down, so both page 10 and its bitmap must come
        // from the stored bookmark and the kept file.
        mushaf = Robolectric.buildActivity(MainMushaf.class).setup().get();
        assertEquals(10, page());
        assertTrue(shown().getDrawable() instanceof BitmapDrawable);
    }
}
