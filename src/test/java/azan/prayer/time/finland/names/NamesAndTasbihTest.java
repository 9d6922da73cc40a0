/*
 * Checks two screens. The names list must have 99 rows, and its first row must show English text
 * and then a French description once "perf_lang" is changed and the list is rebuilt. The tasbih
 * counter must count touches, take one back, keep its count across a full destroy and a new
 * activity, and reset to zero only after the reset dialog is confirmed.
 */
package azan.prayer.time.finland.names;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.tasbih.TasbihActivity;
import azan.prayer.time.finland.utils.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NamesAndTasbihTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void namesListsTheNinetyNineWithTheDescriptionInTheChosenLanguage() {
        ListView list = Robolectric.setupActivity(NamesOfAllah.class).findViewById(R.id.list_names);
        assertEquals(99, list.getAdapter().getCount());
        // The adapter builds the row directly, so the text is checked without scrolling the list.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ar-Rahman", text(row, R.id.name_en));
        assertEquals("The Most Gracious", text(row, R.id.meaning));
        assertEquals("He whose mercy embraces all of creation.", text(row, R.id.desc));

        Prefs.setPrefString("perf_lang", "fr");
        // A new activity is built after the language change, and only that new list is read.
        list = Robolectric.setupActivity(NamesOfAllah.class).findViewById(R.id.list_names);
        row = list.getAdapter().getView(0, null, list);
        assertEquals("Celui dont la miséricorde embrasse toute la création.", text(row, R.id.desc));
    }

    @Test
    public void theCounterCountsTakesBackKeepsItsCountAndResetsWhenConfirmed() {
        ActivityController<TasbihActivity> controller = Robolectric.buildActivity(TasbihActivity.class).setup();
        TasbihActivity tasbih = controller.get();
        View counter = tasbih.findViewById(R.id.btn_counter);
        for (int i = 0; i < 3; i++) {
            // The counter responds to a raw DOWN and UP pair rather than performClick, so each
            // loop pass sends both events, and the three passes give a count of 3.
            counter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            counter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        assertEquals("3", text(tasbih.getWindow().getDecorView(), R.id.tasbih_counter));
        tasbih.findViewById(R.id.btn_minus).performClick();
        assertEquals("2", text(tasbih.getWindow().getDecorView(), R.id.tasbih_counter));
        // The first activity goes all the way through destroy, so the 2 seen next must come from
        // stored state, not from a live view.
        controller.pause().stop().destroy();

        tasbih = Robolectric.setupActivity(TasbihActivity.class);
        assertEquals("2", text(tasbih.getWindow().getDecorView(), R.id.tasbih_counter));
        tasbih.findViewById(R.id.tv_reset).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_btn_yes).performClick();
        // Confirming with the yes button also closes the dialog.
        assertFalse(dialog.isShowing());
        assertEquals("0", text(tasbih.getWindow().getDecorView(), R.id.tasbih_counter));
    }
}
